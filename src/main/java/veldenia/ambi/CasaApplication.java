package veldenia.ambi;

import android.app.Application;

public class CasaApplication extends Application {
}
