/*
 * Performs each remote call through the Google HTTP client library and parses the JSON reply into
 * a response model. A caller passes a typed URL object. The method logs it with Timber, builds a
 * GET, POST, PUT or DELETE request from the instance's request factory, executes it, and returns
 * the parsed body. All instances share one static Jackson JSON factory and one NetHttpTransport.
 * The initializer on each instance's factory attaches the JSON parser that every parseAs call
 * relies on. Network, HTTP-status and parsing failures surface as IOException to the caller.
 */
package be.selretix.urgent.io.requestmanager;

import be.selretix.urgent.io.model.Configuration;
import be.selretix.urgent.io.model.ResponseBlocksGet;
import be.selretix.urgent.io.model.ResponseCategorySearch;
import be.selretix.urgent.io.model.ResponseReviews;
import be.selretix.urgent.io.model.ResponseSuccess;
import be.selretix.urgent.io.model.ResponseSuggestions;
import be.selretix.urgent.io.urls.AdvBlocksDeleteUrl;
import be.selretix.urgent.io.urls.AdvBlocksGetUrl;
import be.selretix.urgent.io.urls.AdvBlocksPostUrl;
import be.selretix.urgent.io.urls.AdvBlocksPutUrl;
import be.selretix.urgent.io.urls.AdvertiserFeedbackUrl;
import be.selretix.urgent.io.urls.AdvertiserRegisterUrl;
import be.selretix.urgent.io.urls.AdvertiserUnregisterUrl;
import be.selretix.urgent.io.urls.AutoSuggestUrl;
import be.selretix.urgent.io.urls.BaseUrl;
import be.selretix.urgent.io.urls.ConfigurationUrl;
import be.selretix.urgent.io.urls.ReviewsUrl;
import be.selretix.urgent.io.urls.SearchCategoryUrl;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.IOException;

import timber.log.Timber;

public class Client
{
    /**
     * Static, so every Client instance, and every request it builds, uses this one JSON factory.
     */
    static final JsonFactory JSON_FACTORY = new JacksonFactory();
    /**
     * One transport backs all instances, while each instance creates its own request factory from
     * it.
     */
    static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    /**
     * initialize runs for every request built by this factory and sets the JSON parser on it;
     * without that step, the parseAs calls below would have no parser for the response body.
     */
    protected final HttpRequestFactory mFactory = HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer()
    {
        @Override
        public void initialize(HttpRequest request)
        {
            request.setParser(new JsonObjectParser(JSON_FACTORY));
        }
    });

    public Configuration getConfiguration(ConfigurationUrl url) throws IOException
    {
        Timber.d("getConfiguration: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildGetRequest(url);
        // With the library's default settings, execute throws an HttpResponseException for a
        // non-success status, so this line only parses replies that succeeded.
        return request.execute().parseAs(Configuration.class);
    }

    public ResponseReviews getReviews(ReviewsUrl url) throws IOException
    {
        Timber.d("getReviews: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildGetRequest(url);

        return request.execute().parseAs(ResponseReviews.class);
    }

    public ResponseSuggestions getSuggestions(AutoSuggestUrl url) throws IOException
    {
        Timber.d("getSuggestions: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildGetRequest(url);
        return request.execute().parseAs(ResponseSuggestions.class);
    }

    public ResponseCategorySearch getSearchCategory(SearchCategoryUrl url) throws IOException
    {
        Timber.d("getSearchCategory: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildGetRequest(url);
        return request.execute().parseAs(ResponseCategorySearch.class);
    }

    public boolean postAdvertiserFeedback(AdvertiserFeedbackUrl url) throws IOException
    {
        Timber.d("postAdvertiserFeedback: Request: {%s}", url.toString());
        // The content is null, so the POST carries no body; whatever the server receives has to be
        // encoded in the URL object.
        HttpRequest request = mFactory.buildPostRequest(url, null);

        ResponseSuccess result = request.execute().parseAs(ResponseSuccess.class);

        // Only the flag reaches the caller, so a reply the server marks as unsuccessful comes back
        // as false rather than as an exception.
        return result.success;
    }

    public boolean postAdvertiserRegister(AdvertiserRegisterUrl url) throws IOException
    {
        Timber.d("postAdvertiserRegister: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildPostRequest(url, null);

        ResponseSuccess result = request.execute().parseAs(ResponseSuccess.class);

        return result.success;
    }

    public boolean postAdvertiserUnregister(AdvertiserUnregisterUrl url) throws IOException
    {
        Timber.d("postAdvertiserUnregister: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildPostRequest(url, null);

        ResponseSuccess result = request.execute().parseAs(ResponseSuccess.class);

        return result.success;
    }

    public ResponseBlocksGet getAdvertiserBlocks(AdvBlocksGetUrl url) throws IOException
    {
        Timber.d("getAdvertiserBlocks: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildGetRequest(url);

        return request.execute().parseAs(ResponseBlocksGet.class);
    }

    public ResponseBlocksGet postAdvertiserBlocks(AdvBlocksPostUrl url) throws IOException
    {
        Timber.d("postAdvertiserBlocks: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildPostRequest(url, null);

        // The reply is parsed into the same model that getAdvertiserBlocks returns, so callers
        // handle both responses with one type.
        return request.execute().parseAs(ResponseBlocksGet.class);
    }

    public ResponseBlocksGet putAdvertiserBlocks(AdvBlocksPutUrl url) throws IOException
    {
        Timber.d("putAdvertiserBlocks: Request: {%s}", url.toString());
        // Like the POST calls, this PUT sends no body, so the URL object carries every value.
        HttpRequest request = mFactory.buildPutRequest(url, null);

        return request.execute().parseAs(ResponseBlocksGet.class);
    }

    public ResponseBlocksGet deleteAdvertiserBlocks(AdvBlocksDeleteUrl url) throws IOException
    {
        Timber.d("deleteAdvertiserBlocks: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildDeleteRequest(url);

        return request.execute().parseAs(ResponseBlocksGet.class);
    }

    /**
     * Unlike the other methods, this one accepts a plain BaseUrl, so any URL object compiles here.
     * The caller must pass one that targets the pause endpoint.
     */
    public boolean putAdvertiserBlocksPause(BaseUrl url) throws IOException
    {
        Timber.d("putAdvertiserBlocksPause: Request: {%s}", url.toString());
        HttpRequest request = mFactory.buildPutRequest(url,null);
        ResponseSuccess result = request.execute().parseAs(ResponseSuccess.class);
        return result.success;
    }
}
