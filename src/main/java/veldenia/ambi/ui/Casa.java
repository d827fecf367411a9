package veldenia.ambi.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's one activity.
 */
public class Casa extends AppCompatActivity {
    public static Casa instance;
}
