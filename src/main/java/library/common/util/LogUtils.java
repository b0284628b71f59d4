package library.common.util;

import com.huawei.hms.hatool.o_2;

import g.x.a.a;
import g.x.a.e_2;
import g.x.a.f_2;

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
        e_2.a.b.add(new a() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return APKUtils.isDebug();
            }
        });
    }

    public static void xml(String xmlContent) {
        f_2 printer = e_2.a;
        if (o_2.R(xmlContent)) {
            printer.a("Empty/Null xml content");
            return;
        }
        try {
            StreamSource source = new StreamSource(new StringReader(xmlContent));
            StreamResult result = new StreamResult(new StringWriter());
            TransformerFactory factory = TransformerFactory.newInstance();
            // Block external DTDs and stylesheets where the implementation supports it
            try {
                // An unrecognised attribute makes setAttribute throw IllegalArgumentException. It
                // is ignored so formatting still runs without the restriction.
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException ignored) {
            }
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
            // With no stylesheet the input is copied as is. The first '>' normally closes the XML
            // declaration, so the root element starts on its own line.
            printer.a(result.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            printer.c(6, null, "Invalid xml");
        }
    }

    public static void json(String jsonContent) {
        f_2 printer = e_2.a;
        if (o_2.R(jsonContent)) {
            printer.a("Empty/Null json content");
            return;
        }
        try {
            // Trimming lets leading whitespace pass the '{' and '[' checks. Anything else, such as
            // a bare number, is rejected without parsing.
            String trimmed = jsonContent.trim();
            String formatted;
            if (trimmed.startsWith("{")) {
                formatted = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                formatted = new JSONArray(trimmed).toString(2);
            } else {
                printer.c(6, null, "Invalid Json");
                return;
            }
            printer.a(formatted);
        } catch (JSONException e) {
            printer.c(6, null, "Invalid Json");
        }
    }

    public static void d(Object object) {
        e_2.a.a(object);
    }

    /**
     * Priorities follow android.util.Log: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert.
     */
    public static void d(String msg, Object... args) {
        e_2.a.c(3, null, msg, args);
    }

    public static void e(String msg, Object... args) {
        e_2.a.c(6, null, msg, args);
    }

    public static void e(Throwable throwable) {
        e_2.a.c(6, throwable, "", new Object[]{""});
    }

    public static void i(String msg, Object... args) {
        e_2.a.c(4, null, msg, args);
    }

    public static void v(String msg, Object... args) {
        e_2.a.c(2, null, msg, args);
    }

    public static void w(String msg, Object... args) {
        e_2.a.c(5, null, msg, args);
    }

    public static void wtf(String msg, Object... args) {
        e_2.a.c(7, null, msg, args);
    }

}
