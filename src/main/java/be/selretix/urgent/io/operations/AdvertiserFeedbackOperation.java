/*
 * Sends feedback on one lead, built from four request values, and logs whether delivery succeeded.
 * It always returns null, so the client's boolean reaches only the debug log and callers get no
 * outcome.
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AdvertiserFeedbackUrl;

import com.foxykeep.datadroid.requestmanager.Request;

import timber.log.Timber;

public class AdvertiserFeedbackOperation extends BaseOperation {


    @Override
    protected Bundle executeOperation(Context context, Request request) throws Exception {

        boolean pSuccess = request.getBoolean("paramSuccess");
        String pLeadId = request.getString("paramNumber");
        String emergencyProgramId = request.getString("emergencyProgramId");
        // The heading id is read as an int, unlike the other ids, which are read as strings.
        int pSttecid3 = request.getInt("paramHeadingId");
        AdvertiserFeedbackUrl url = new AdvertiserFeedbackUrl(pSuccess, pLeadId, emergencyProgramId, pSttecid3);

        Client client = new Client();

        boolean response = client.postAdvertiserFeedback(url);

        Timber.d("Feedback delivered: {%s}", String.valueOf(response));

        return null;

    }


}
