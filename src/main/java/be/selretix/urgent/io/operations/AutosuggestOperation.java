/*
 * Fetches suggestions for the "text" value and returns only their value strings, in response
 * order, as a String array under "keyResult".
 */
package be.selretix.urgent.io.operations;

import android.content.Context;
import android.os.Bundle;

import be.selretix.urgent.io.model.ResponseSuggestions;
import be.selretix.urgent.io.requestmanager.Client;
import be.selretix.urgent.io.urls.AutoSuggestUrl;

import com.foxykeep.datadroid.requestmanager.Request;

public class AutosuggestOperation extends BaseOperation {
	
	@Override
	protected Bundle executeOperation(Context context, Request request) throws Exception {
		
		String text = request.getString("text");
		AutoSuggestUrl url = new AutoSuggestUrl(text);
		
		Client client = new Client();
		
		ResponseSuggestions response = client.getSuggestions(url);

		// Stays null when the response or its items are missing; an empty items array still yields
		// a Bundle holding a zero-length array.
		Bundle bundle = null;
		if (response != null && response.items != null) {
			bundle = new Bundle();
			String[] array = new String[response.items.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = response.items[i].value;
			}
			bundle.putStringArray("keyResult", array);
		}

        return bundle;

	}

}
