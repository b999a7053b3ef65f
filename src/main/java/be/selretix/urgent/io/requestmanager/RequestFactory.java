/*
 * Builds DataDroid Request objects for the operations that EmergencyRequestService dispatches.
 * Each static method tags a new Request with a type code and fills it with named parameters. The
 * matching operation reads them back under the same keys, so renaming a key here needs the same
 * change on the reading side. Key naming varies by call: block requests use a p prefix, feedback
 * mostly uses a param prefix, and reviews and search use plain names.
 */
package be.selretix.urgent.io.requestmanager;

import be.selretix.urgent.io.model.Block;

import com.foxykeep.datadroid.requestmanager.Request;

public final class RequestFactory
{
    private RequestFactory() {
        // no public constructor
    }

    /**
     * The numeric values are what the service's switch dispatches on, so each code must be unique
     * and must have a case there.
     */
    public static final int REQUEST_AUTOSUGGEST = 9;
    public static final int REQUEST_REVIEWS_CUSTOMER = 10;
    public static final int REQUEST_CONFIG = 0;
    public static final int REQUEST_ADVERTISER_BLOCKS_DELETE = 1;
    public static final int REQUEST_ADVERTISER_BLOCKS_GET = 2;
    public static final int REQUEST_ADVERTISER_BLOCKS_PAUSE = 3;
    public static final int REQUEST_ADVERTISER_BLOCKS_POST = 4;
    public static final int REQUEST_ADVERTISER_BLOCKS_PUT = 5;
    public static final int REQUEST_ADVERTISER_FEEDBACK = 6;
    public static final int REQUEST_ADVERTISER_REGISTER = 7;
    public static final int REQUEST_ADVERTISER_UNREGISTER = 8;
    public static final int REQUEST_CURRENT_LOCALITY = 11;
    public static final int REQUEST_SEARCH_CATEGORY = 12;

    public static Request getAdvBlocksDeleteRequest(String timeId)
    {
        Request request = new Request(REQUEST_ADVERTISER_BLOCKS_DELETE);
        // The time id is the only parameter, so it alone identifies the block to delete.
        request.put("pTimeId", timeId);
        return request;
    }

    /**
     * The Block fields are read directly, so block must not be null.
     */
    public static Request getAdvBlocksPauseRequest(Block block, boolean pause)
    {
        Request request = new Request(REQUEST_ADVERTISER_BLOCKS_PAUSE);
        request.put("pPause", pause);
        request.put("pTimeId", block.timeId);
        // The block's bounds are only sent when pausing. Pausing sends pPause=true, pTimeId, pFrom
        // and pTill, while resuming sends only pPause=false and pTimeId.
        if (pause)
        {
            request.put("pFrom", block.from);
            request.put("pTill", block.till);
        }
        return request;
    }

    public static Request getAdvBlocksPostRequest(Block block)
    {
        // No time id is stored here, unlike the put request, which adds pTimeId to the same two
        // bounds.
        Request request = new Request(REQUEST_ADVERTISER_BLOCKS_POST);
        request.put("pFrom", block.from);
        request.put("pTill", block.till);
        return request;
    }

    public static Request getAdvBlocksPutRequest(Block block)
    {
        Request request = new Request(REQUEST_ADVERTISER_BLOCKS_PUT);
        request.put("pFrom", block.from);
        request.put("pTill", block.till);
        request.put("pTimeId", block.timeId);
        return request;
    }

    public static Request getAdvertiserRegisterRequest(String code, String phoneNumber)
    {
        Request request = new Request(REQUEST_ADVERTISER_REGISTER);
        request.put("pCode", code);
        request.put("pPhoneNumber", phoneNumber);
        return request;
    }

    public static Request getFeedbackRequest(boolean isOK, String customerNumber, String programId, int groupId)
    {
        Request request = new Request(REQUEST_ADVERTISER_FEEDBACK);
        // programId is stored under emergencyProgramId, while groupId, customerNumber and isOK go
        // under param-prefixed keys.
        request.put("emergencyProgramId", programId);
        request.put("paramHeadingId", groupId);
        request.put("paramNumber", customerNumber);
        request.put("paramSuccess", isOK);
        return request;
    }

    public static Request getLoadReviewsRequest(String customerId, String sttec3, int offset, int max)
    {
        Request request = new Request(REQUEST_REVIEWS_CUSTOMER);
        request.put("customerId", customerId);
        // The max argument is stored under the key pagesize, not max.
        request.put("pagesize", max);
        request.put("sttec3", sttec3);
        request.put("offset", offset);
        return request;
    }

    public static Request getSearchCategoryRequest(int categoryId,  String location)
    {
        Request request = new Request(REQUEST_SEARCH_CATEGORY);
        request.put("category", categoryId);
        // A null location leaves the key absent rather than storing null, so the operation finds
        // no location entry.
        if (location != null)
        {
            request.put("location", location);
        }
        return request;
    }

    public static Request getSuggestionsRequest(String text)
    {
        Request request = new Request(REQUEST_AUTOSUGGEST);
        // With memory caching enabled, DataDroid can serve an earlier result for an equal request,
        // for example when the same text is requested again.
        request.setMemoryCacheEnabled(true);
        request.put("text", text);
        return request;
    }
}
