/*
 * Acts as the background DataDroid service that the request manager is bound to. It turns the type
 * code of each incoming Request into an operation object for the library to run. Each call to
 * getOperationForType creates a fresh operation, so no operation state is shared between requests.
 * The worker pool allows at most three operations at once.
 */
package be.selretix.urgent.io.requestmanager;

import be.selretix.urgent.io.operations.AdvBlocksDeleteOperation;
import be.selretix.urgent.io.operations.AdvBlocksGetOperation;
import be.selretix.urgent.io.operations.AdvBlocksPauseOperation;
import be.selretix.urgent.io.operations.AdvBlocksPostOperation;
import be.selretix.urgent.io.operations.AdvBlocksPutOperation;
import be.selretix.urgent.io.operations.AdvertiserFeedbackOperation;
import be.selretix.urgent.io.operations.AdvertiserRegisterOperation;
import be.selretix.urgent.io.operations.AdvertiserUnregisterOperation;
import be.selretix.urgent.io.operations.AutosuggestOperation;
import be.selretix.urgent.io.operations.ConfigurationOperation;
import be.selretix.urgent.io.operations.GetLocalityOperation;
import be.selretix.urgent.io.operations.ReviewsCustomerOperation;
import be.selretix.urgent.io.operations.SearchCategoryOperation;

import com.foxykeep.datadroid.service.RequestService;

public class EmergencyRequestService extends RequestService
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected int getMaximumNumberOfThreads()
    {
        // The thread count caps concurrency, so a fourth request waits in the library's queue
        // until one of the three running operations finishes.
        return 3;
    }

    @Override
    public RequestService.Operation getOperationForType(int requestType)
    {
        // Stays null for any type code that matches no case below, and that null is what the
        // service receives.
        Operation operation = null;
        // Each case uses a RequestFactory constant. Those constants run from 0 to 12, and every
        // one of them has a case here; for example, type 11 yields a GetLocalityOperation. The
        // constants must stay distinct, because duplicate case labels would not compile.
        switch (requestType)
        {
            case RequestFactory.REQUEST_CONFIG:
                operation = new ConfigurationOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_BLOCKS_DELETE:
                operation = new AdvBlocksDeleteOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_BLOCKS_GET:
                operation = new AdvBlocksGetOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_BLOCKS_PAUSE:
                operation = new AdvBlocksPauseOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_BLOCKS_POST:
                operation = new AdvBlocksPostOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_BLOCKS_PUT:
                operation = new AdvBlocksPutOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_FEEDBACK:
                operation = new AdvertiserFeedbackOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_REGISTER:
                operation = new AdvertiserRegisterOperation();
                break;
            case RequestFactory.REQUEST_ADVERTISER_UNREGISTER:
                operation = new AdvertiserUnregisterOperation();
                break;
            case RequestFactory.REQUEST_AUTOSUGGEST:
                operation = new AutosuggestOperation();
                break;
            case RequestFactory.REQUEST_REVIEWS_CUSTOMER:
                operation = new ReviewsCustomerOperation();
                break;
            case RequestFactory.REQUEST_CURRENT_LOCALITY:
                operation = new GetLocalityOperation();
                break;
            case RequestFactory.REQUEST_SEARCH_CATEGORY:
                operation = new SearchCategoryOperation();
                break;
        }
        return operation;
    }
}
