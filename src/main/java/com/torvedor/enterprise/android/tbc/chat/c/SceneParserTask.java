/*
 * Parses a scene file on a background thread. doInBackground passes the file path to parseScenes,
 * which reads the file and decrypts its text with XmlDecryptionHelper. It then hands a pull parser
 * over the decrypted text to XmlObjectParser, which builds the scene list. A null path yields a
 * null result without any parsing.
 */
package com.torvedor.enterprise.android.tbc.chat.c;

import android.os.AsyncTask;

import com.torvedor.enterprise.android.tbc.common.utils.crypto.XmlDecryptionHelper;
import com.torvedor.enterprise.android.tbc.common.utils.xml.FileUtils;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SceneParserTask extends AsyncTask {

    protected XmlResult<ArrayList<Scene>> parseScenes(String... params) {
        String filePath = params[0];
        return filePath != null ? this.parseXml(filePath) : null;
    }

    private final XmlResult<ArrayList<Scene>> parseXml(String filePath) {

        XmlPullParser myparser;
        String decryptText;
        String fileText;

        try {
            myparser = XmlPullParserFactory.newInstance().newPullParser();
            fileText = FileUtils.INSTANCE.readFileText(filePath);
            decryptText = XmlDecryptionHelper.INSTANCE.decrypt(fileText);
            if(decryptText!=null){
                myparser.setInput(new StringReader(decryptText));
            }
            // The target type is passed as the array class's JVM name, which for Scene[] has the
            // form "[L", then the Scene class name, then ";".
            return (new XmlObjectParser(myparser)).parseElement(
                    ((Class)(Class<?>)Scene[].class).getName());

        }
        catch (Throwable throwable) {
            // Any failure, checked exceptions included, is rethrown unchanged; the throw keyword
            // lets the compiler treat this call as ending the method.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The first task argument is cast to String, so passing any other type throws
        // ClassCastException.
        return this.parseScenes((String) params[0]);
    }
}
