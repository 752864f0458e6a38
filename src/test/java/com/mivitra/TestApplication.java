package com.mivitra;

import android.app.Application;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The application of every test: FileProvider keeps the storage folders of the first test that used it in a
 * static cache, while each test has folders of its own; the cache is emptied as each test's application starts.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
