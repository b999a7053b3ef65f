/*
 * Starts a locality lookup through LocationUtils and returns null. It implements
 * RequestService.Operation directly instead of extending BaseOperation, so exceptions from the
 * lookup are not wrapped into MyCustomRequestException.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.utils.LocationUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

public class GetLocalityOperation implements RequestService.Operation {


    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        LocationUtils.requestLocality(context);
        return null;
    }
}
