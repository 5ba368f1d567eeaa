package de.vmapit.gba;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Map;

import de.vmapit.R;
import de.vmapit.gba.event.SelectComponentEvent;

/**
 * The main screen: shows one component at a time. R.array.components lists them as
 * "id:fragment class"; the componentId extra or a SelectComponentEvent picks one, and an unknown or
 * missing id gives the first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GbaApplication) getApplication()).getEventBus().register(this);
        if (savedInstanceState == null) {
            showComponent(getIntent().getStringExtra("componentId"), null);
        }
    }

    @Override
    protected void onDestroy() {
        ((GbaApplication) getApplication()).getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(SelectComponentEvent event) {
        showComponent(event.id, event.params);
    }

    private void showComponent(String id, Map params) {
        String[] components = getResources().getStringArray(R.array.components);
        String className = components[0].split(":", 2)[1];
        for (String component : components) {
            String[] parts = component.split(":", 2);
            if (parts[0].equals(id)) {
                className = parts[1];
            }
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        Bundle arguments = new Bundle();
        if (params != null) {
            for (Object key : params.keySet()) {
                arguments.putString(key.toString(), String.valueOf(params.get(key)));
            }
        }
        fragment.setArguments(arguments);
        // The page screen may cover this one when a page selects a component.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
