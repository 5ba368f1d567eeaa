/*
 * Starts two asynchronous worksheet loads during the splash screen and appends each response body
 * to the matching list on CustomApplication. The first load fills the raw data and the second
 * fills the category data.
 */
package de.sylanix;

import de.vmapit.de.tellavio.api.chat.Tellavio;
import de.vmapit.gba.component.SplashScreen;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomSplashScreen extends SplashScreen {

    /**
     * Loads the worksheet data (POIs and categories) into the application.
     */
    @Override
    public void customInit() {
        // Both calls are enqueued back to back without waiting for each other, so either may
        // finish first. Neither list is guaranteed to be filled when customInit returns.
        Tellavio.getTellavioAPI().loadWorksheetData(null,"5eb50cb434fca2b65ec98535",400,"").enqueue(new Callback<List<Map>>() {
            @Override
            public void onResponse(Call<List<Map>> call, Response<List<Map>> response) {
                // A null body, as Retrofit gives for an error response, adds nothing. Entries are
                // appended, not replaced, so whatever the list already holds is kept.
                if (response.body() != null) {
                    ((CustomApplication) getApplication()).getRawData().addAll(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Map>> call, Throwable t) {

            }
        });
        Tellavio.getTellavioAPI().loadWorksheetData(null,"5fc0ee1934fc237e5825887b",100,"").enqueue(new Callback<List<Map>>() {
            @Override
            public void onResponse(Call<List<Map>> call, Response<List<Map>> response) {
                if (response.body() != null) {
                    ((CustomApplication) getApplication()).getCategoryData().addAll(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Map>> call, Throwable t) {

            }
        });
    }
}
