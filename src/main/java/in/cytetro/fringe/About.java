package in.cytetro.fringe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain page about the app, opened from the settings screen.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout; this screen keeps no state of its own.
        setContentView(R.layout.activity_about);
    }
}
