package de.vmapit.gba.component;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import de.vmapit.R;
import de.vmapit.gba.MainActivity;

/**
 * Runs customInit(), shows the splash briefly, then opens the main screen on the component that
 * the componentId extra names (the first one without it) and finishes.
 */
public class SplashScreen extends AppCompatActivity {
    public static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setImageResource(R.drawable.splashscreen);
        setContentView(splash);
        customInit();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("componentId", getIntent().getStringExtra("componentId"));
            startActivity(intent);
            finish();
        }, SPLASH_MILLIS);
    }

    /**
     * The app's own start-up work; nothing in the framework.
     */
    public void customInit() {
    }
}
