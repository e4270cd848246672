/*
 * Keeps strings in one private preferences file as Base64 of their UTF-8 bytes and turns them back
 * into text on read. Callers take an Editor from edit(), chain putString, remove or clear on it,
 * and the batch reaches storage only when commit() is called.
 */
package com.alibaba.dynamicconfigadapter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The adapter's own preferences; each value is kept Base64-encoded at rest and decoded on read.
 */
public class EncodedSharedPreferences {
    private static final String NAME = "dynamic_config_adapter";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SharedPreferences preferences;

    public EncodedSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** A stored value that does not decode reads as defValue. */
    public String getString(String key, String defValue) {
        // Reading with a null default tells a missing key apart from a stored value, so a missing
        // key returns defValue before any decoding.
        String encoded = preferences.getString(key, null);
        if (encoded == null) {
            return defValue;
        }
        try {
            // NO_WRAP matches the encoding in Editor.putString, so text written there decodes back
            // unchanged; for example "ab" is stored as "YWI=".
            return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            // A null value is passed on unencoded, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP));
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public Editor clear() {
            editor.clear();
            return this;
        }

        public boolean commit() {
            // Writes synchronously and returns whether the write succeeded.
            return editor.commit();
        }
    }
}
