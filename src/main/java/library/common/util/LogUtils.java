/*
 * A static front over the Logger library that adds pretty-printers for XML and JSON text. Loading
 * the class registers one AndroidLogAdapter, so every call below goes through its check and prints
 * only while APKUtils.isDebug() returns true. The remaining methods forward message and arguments
 * unchanged to the matching Logger level.
 */
package library.common.util;

import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    static {
        // 只有在 开启日志 下才打印日志
        Logger.addLogAdapter(new AndroidLogAdapter() {
            // Called for each log entry, so the debug flag is re-read every time rather than fixed
            // when the class loads.
            @Override
            public boolean isLoggable(int priority, String tag) {
                return APKUtils.isDebug();
            }
        });
    }

    public static void xml(String xmlContent) {
        if (TextUtils.isEmpty(xmlContent)) {
            Logger.d("Empty/Null xml content");
            return;
        }
        try {
            StreamSource source = new StreamSource(new StringReader(xmlContent));
            StreamResult result = new StreamResult(new StringWriter());
            TransformerFactory factory = TransformerFactory.newInstance();
            // Block external DTDs and stylesheets where the implementation supports it
            try {
                // setAttribute throws IllegalArgumentException for attributes the factory does not
                // recognise; that is swallowed so formatting still runs without the restriction.
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException ignored) {
            }
            Transformer transformer = factory.newTransformer();
            // This is an identity transform: with no stylesheet the document is copied unchanged
            // apart from the two-space indentation.
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
            // Breaks the line after the first '>', which closes the XML declaration when the
            // output starts with one, so the root element begins on its own line.
            Logger.d(result.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            Logger.e("Invalid xml");
        }
    }

    public static void json(String jsonContent) {
        if (TextUtils.isEmpty(jsonContent)) {
            Logger.d("Empty/Null json content");
            return;
        }
        try {
            String trimmed = jsonContent.trim();
            String formatted;
            // The first non-blank character picks the parser: ' [1,2]' trims to '[1,2]' and
            // becomes a JSONArray, while text starting with neither bracket is rejected without
            // parsing.
            if (trimmed.startsWith("{")) {
                formatted = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                formatted = new JSONArray(trimmed).toString(2);
            } else {
                Logger.e("Invalid Json");
                return;
            }
            Logger.d(formatted);
        } catch (JSONException e) {
            Logger.e("Invalid Json");
        }
    }

    public static void d(Object object) {
        Logger.d(object);
    }

    public static void d(String msg, Object... args) {
        Logger.d(msg, args);
    }

    public static void e(String msg, Object... args) {
        Logger.e(msg, args);
    }

    public static void e(Throwable throwable) {
        // Passes an empty message so the throwable's stack trace is the content of the entry.
        Logger.e(throwable, "", new Object[]{""});
    }

    public static void i(String msg, Object... args) {
        Logger.i(msg, args);
    }

    public static void v(String msg, Object... args) {
        Logger.v(msg, args);
    }

    public static void w(String msg, Object... args) {
        Logger.w(msg, args);
    }

    public static void wtf(String msg, Object... args) {
        Logger.wtf(msg, args);
    }

}
