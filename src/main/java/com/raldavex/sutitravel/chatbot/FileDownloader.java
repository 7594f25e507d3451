package com.raldavex.sutitravel.chatbot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Streams an HTTP response body into a local file.
 */
public class FileDownloader{


    private static final int MEGABYTE = 1024*1024;

    /**
     * This is a blocking network call, so on Android it must run off the main thread. The
     * file argument is opened for writing. Every error is
     * printed and the file is deleted, so no empty or cut-short file is left under its name.
     */
    public static void downloadFile(String fileUrl, File file){
        try {

            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            // Reads in chunks of up to 1,048,576 bytes.
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read returns -1 at end of stream, which ends the loop.
            while((bufferLength = inputStream.read(buffer))>0 ){
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            inputStream.close();
            urlConnection.disconnect();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }

    }
}
