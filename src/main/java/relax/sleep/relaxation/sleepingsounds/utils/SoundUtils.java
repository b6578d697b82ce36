package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import com.zhengo.zhengo.sleep.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SoundUtils {

    private SoundUtils() {
    }

    /**
     * Maps a shown (localised) sound or scene name to a key that does not depend on the language:
     * the name of the string resource whose text is that name. Settings and saved mixes are
     * stored under these keys.
     */
    public static final class SoundPrefKeys {
        private static Locale cachedLocale;
        private static Map<String, String> keyByText;

        private SoundPrefKeys() {
        }

        /** The key of name; a name that is no string resource (a user's scene name) is its own key. */
        public static synchronized String getSoundKey(Context context, String name) {
            Resources res = context.getResources();
            Locale locale = ConfigurationCompat.getLocales(res.getConfiguration()).get(0);
            if (keyByText == null || !locale.equals(cachedLocale)) {
                keyByText = buildKeys(res);
                cachedLocale = locale;
            }
            String key = keyByText.get(name);
            return key != null ? key : name;
        }

        /** Text -> resource name for the current locale; on equal texts the first name in alphabetical order wins. */
        private static Map<String, String> buildKeys(Resources res) {
            Field[] fields = R.string.class.getFields();
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            Map<String, String> map = new HashMap<>();
            for (Field f : fields) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                try {
                    String text = res.getString(f.getInt(null));
                    if (!map.containsKey(text)) map.put(text, f.getName());
                } catch (IllegalAccessException | Resources.NotFoundException e) {
                    // not a usable string of this configuration
                }
            }
            return map;
        }
    }
}
