/*
 * Runs HTTP transfers over HttpURLConnection: downloads into memory or a file, uploads a byte
 * array or a file, and pings with short timeouts, while recording request statistics through
 * inherited NetworkStats methods. Each method calls startRecordingRequestStats and later ends the
 * recording with either completeRecordingRequestStats and a byte count or
 * endRecordingRequestStatsWithError. ErrorHttpError.isResponseOK on the status code chooses
 * between the connection's input stream and its error stream. Most results are wrapped in
 * UrlResponse. On any throwable, streams opened so far are closed, the connection is disconnected
 * and the throwable is rethrown unchanged.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * UrlConnection class for handling http connection request
 */
public class UrlConnection extends NetworkStats {
    /**
     * Chunk size for the copy loops in downloadToFile and uploadFile: 32 * 1024 = 32768 bytes per
     * read.
     */
    private final int DEFAULT_BUFFER_SIZE = 32 * 1024;

   /**
    * @param urlConnection connection to read the content from
    * @return response to caller
    * @throws IOException
    */
  public UrlResponse download(HttpURLConnection urlConnection) throws IOException {
       // Recording is closed by exactly one of three calls: the error call in the catch, or the
       // complete or error call after the try.
       startRecordingRequestStats();
       InputStream in = null;
       // Set only for an OK status, so a failed status still returns its error body in the
       // response but is recorded as an error.
       Boolean success = false;
       byte[] responseData = null;
       UrlResponse response;
       try {
           urlConnection.connect();
           // An OK code reads the body. Any other code reads getErrorStream, because
           // getInputStream throws for error statuses.
           if (ErrorHttpError.isResponseOK(urlConnection.getResponseCode())) {
               in = new BufferedInputStream(urlConnection.getInputStream());
               success = true;
           } else {
               in = new BufferedInputStream(urlConnection.getErrorStream());
           }
           // The whole body is held in memory, so its size is bounded by the heap.
           responseData = FileMgr.readAllBytesFromStream(in);
           Logger.log(Logger.debug, "content of {} url in {} bytes", urlConnection.getURL(), responseData.length);
           // The body length is also passed as the payload length, so a non-empty body marks the
           // response as having a payload.
           response = new UrlResponse(urlConnection, responseData, responseData.length);
       } catch (Throwable e) {
           endRecordingRequestStatsWithError();
           if (in != null)
               in.close();
           urlConnection.disconnect();
           throw e;
       }
       // Reached only when the try finished, so response is assigned and in is non-null here.
       if (success)
           completeRecordingRequestStats(responseData.length);
       else
           endRecordingRequestStatsWithError();
       in.close();
       urlConnection.disconnect();
       return response;
   }

    /**
     * @param url
     * @return data as a byte array
     * @throws IOException
     */
    public byte[] download2ByteArray(String url) throws IOException {
        // The URL is parsed and opened before recording starts, so a malformed URL throws without
        // touching the stats.
        HttpURLConnection urlConnection = (HttpURLConnection)(new URL(url).openConnection());
        startRecordingRequestStats();
        byte[] byteArray = null;
        InputStream in = null;
        Boolean success = false;
        try {
           urlConnection.connect();
            if (ErrorHttpError.isResponseOK(urlConnection.getResponseCode())) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                success = true;
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }
            byteArray = FileMgr.readAllBytesFromStream(in);
            Logger.log(Logger.debug, "downloaded {} bytes as content of {} url", byteArray.length, url);
        } catch (Throwable e) {
            endRecordingRequestStatsWithError();
            if (in != null)
                in.close();
            urlConnection.disconnect();
            throw e;
        }
        // An error status still returns the error body's bytes; only the stats show the failure.
        if (success) {
            completeRecordingRequestStats(byteArray.length);
        } else {
            endRecordingRequestStatsWithError();
        }
        in.close();
        urlConnection.disconnect();
        return byteArray;
    }

    /**
     * @param url
     * @return data as a string
     * @throws IOException
     */
    public String download2String(String url) throws IOException {
        // Decodes with the platform default charset, so non-ASCII text can differ between
        // machines.
        return new String(download2ByteArray(url));
    }

    /**
     * downloadToFile
     * @param urlConnection connection to read the content from
     * @param fileName file the content is written to
     * @return response to caller
     * @throws IOException
     */
    public UrlResponse downloadToFile(HttpURLConnection urlConnection, String fileName) throws IOException {
        startRecordingRequestStats();
        Boolean success = false;
        byte[] data = null;
        Logger.log(Logger.debug, "content of {} downloading to file in {} ", urlConnection.getURL(), fileName);
        BufferedInputStream in = null;
        // Stays null unless the status is OK, so an error response never creates or truncates the
        // target file.
        FileOutputStream fout = null;
        int nbytes = 0;
        UrlResponse response;
        try {
            urlConnection.connect();
            if (ErrorHttpError.isResponseOK(urlConnection.getResponseCode())) {
                in = new BufferedInputStream(urlConnection.getInputStream());

                // Creates the file or truncates an existing one before any byte arrives.
                fout = new FileOutputStream(fileName);
                data = new byte[DEFAULT_BUFFER_SIZE];
                int bytesReadInThisTime = 0;
                // read may return fewer bytes than the buffer holds, so only the count read is
                // written. For example, 70000 bytes might arrive as 32768, 32768 and 4464, and
                // nbytes sums to 70000.
                while ((bytesReadInThisTime = in.read(data)) != -1) {
                    try {
                        fout.write(data, 0, bytesReadInThisTime);
                        nbytes += bytesReadInThisTime;
                    } catch (IOException ioe) {
                        throw new OutOfDiskSpaceException(ioe.getMessage(), ioe);
                    }
                }
                Logger.log(Logger.debug, "content of {} downloaded to  to file in {} ", urlConnection.getURL(), fileName);
                // The content is in the file, so the response carries no data, only the count of
                // bytes written: a 70000-byte download reports a transfer size of 70000.
                response = new UrlResponse(urlConnection, null, nbytes);
                success = true;
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
                // The error body is kept in memory and logged at warn level, while the file is
                // left untouched.
                data = FileMgr.readAllBytesFromStream(in);
                Logger.log(Logger.warn, "error response from {} url in {} bytes", urlConnection.getURL(), data.length);
                response = new UrlResponse(urlConnection, data, data.length);
            }
        } catch (Throwable e) {
            endRecordingRequestStatsWithError();
            if (in != null)
                in.close();
            if (fout != null)
                fout.close();
            urlConnection.disconnect();
            throw e;
        }
        // Success needs both an OK status and a completed copy, and the stats count the bytes
        // written to the file.
        if (success)
            completeRecordingRequestStats(nbytes);
        else
            endRecordingRequestStatsWithError();
        in.close();
        // fout is null when the status was not OK.
        if (fout != null)
            fout.close();
        urlConnection.disconnect();
        return response;
    }

    /**
     * @param urlName
     * @param requestMethod
     * @return response to caller
     * @throws IOException
     */
    public UrlResponse ping(String urlName, String requestMethod) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlName).openConnection();
        startRecordingRequestStats();
        try {
                // The method must be set before connect; HttpURLConnection rejects changes once
                // connected.
                urlConnection.setRequestMethod(requestMethod);
                // The same 3000 ms limit applies to both connecting and reading.
                int timeout = 3000; // 3 secs.
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);
                urlConnection.connect();
                Logger.log(Logger.debug, "ping {} executed", urlConnection.getURL());
                // The UrlResponse constructor reads the status code itself, so the status is
                // fetched here.
                UrlResponse response = new UrlResponse(urlConnection, null, 0);
                // The boolean is discarded; the caller judges the outcome from the returned
                // UrlResponse.
                ErrorHttpError.isResponseOK(urlConnection.getResponseCode());
                return response;
            } catch (IOException ioex) {
                Logger.log(Logger.error, "io exception:{}", ioex);
                throw ioex;
            } catch (Exception ex) {
                Logger.log(Logger.error, "exception:{}", ex);
                throw ex;
            } finally {
                // a ping is recorded as not completed whatever its outcome
                endRecordingRequestStatsWithError();
                // Runs on return and on exception, after the response object has been built.
                urlConnection.disconnect();
            }
    }
    /**
     * pings a proxy server, treating a 400 response as a successful one
     * @param urlName
     * @return response to caller
     * @throws IOException
     */
    public UrlResponse pingProxy(String urlName) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlName).openConnection();
        startRecordingRequestStats();
        try {
            // HEAD asks for the status and headers without a body.
            urlConnection.setRequestMethod("HEAD");
            int timeout = 3000; // 3 secs.
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.connect();
            Logger.log(Logger.debug, "ping {} executed", urlConnection.getURL());
            // Passing 400 as the excluded code makes the constructor rewrite a 400 status to 200,
            // so a proxy that answers 400 counts as reachable.
            UrlResponse response = new UrlResponse(urlConnection, null, 0, (long)urlConnection.HTTP_BAD_REQUEST);
            ErrorHttpError.isResponseOK(urlConnection.getResponseCode());
            return response;
        } catch (IOException ioex) {
            Logger.log(Logger.error, "io exception:{}", ioex);
            throw ioex;
        } catch (Exception ex) {
            Logger.log(Logger.error, "exception:{}", ex);
            throw ex;
        } finally {
            // a ping is recorded as not completed whatever its outcome
            endRecordingRequestStatsWithError();
            urlConnection.disconnect();
        }
    }


    /**
     * upload data to remote server
     * @param urlConnection connection to post the data to
     * @param dataToUpload data to post
     * @return response to caller
     * @throws IOException
     */
    public UrlResponse upload(HttpURLConnection urlConnection, byte[] dataToUpload) throws IOException {
        startRecordingRequestStats();
        OutputStream out = null;
        Boolean success = false;
        InputStream in = null;
        UrlResponse response;
        try {
            // A null dataToUpload fails on the next line with NullPointerException, which the
            // catch cleans up after and rethrows.
            urlConnection.setRequestMethod("POST");
            //Add headers
            urlConnection.setRequestProperty("Content-Length", "" + dataToUpload.length);
            // Output must be enabled before connect for getOutputStream to be allowed.
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            out = urlConnection.getOutputStream( );
            out.write( dataToUpload );
            // All request bytes are flushed before the status is asked for, because
            // getResponseCode finishes sending the request.
            out.flush( );
            if (ErrorHttpError.isResponseOK(urlConnection.getResponseCode())) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                success = true;
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }
            byte[] data = FileMgr.readAllBytesFromStream(in);
            // Logs the entire response body as text.
            Logger.log(Logger.debug, "response from:{} :{}", urlConnection.getURL(), new String(data));
            // The uploaded length, not the response length, becomes the payload length, so the
            // transfer size is response bytes plus uploaded bytes.
            response = new UrlResponse(urlConnection, data, dataToUpload.length);
        } catch (Throwable e) {
            endRecordingRequestStatsWithError();
            if (out != null)
               out.close( );
            if (in != null)
                in.close();
            urlConnection.disconnect();
            throw e;
        }
        if (success)
            completeRecordingRequestStats(dataToUpload.length);
        else
            endRecordingRequestStatsWithError();
        // out and in are both non-null here, because each was assigned before the try could
        // finish.
        out.close( );
        in.close();
        urlConnection.disconnect();
        return response;
    }

    /**
     * upload a file to remote server
     * @param urlConnection connection to post the file to
     * @param fileName file to post
     * @return response to caller
     * @throws IOException
     */
    public UrlResponse uploadFile(HttpURLConnection urlConnection, String fileName) throws IOException {
        startRecordingRequestStats();
        OutputStream out = null;
        Boolean success = false;
        InputStream in = null;
        InputStream fin = null;
        int transferSize = 0;
        UrlResponse response;
        try {
            urlConnection.setRequestMethod("POST");
            //Add headers
            long fileSize = FileMgr.getFileSize(fileName);
            urlConnection.setRequestProperty("Content-Length", "" + fileSize);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // With a known size the body streams without buffering. A negative size leaves
            // HttpURLConnection to buffer the whole body.
            if (fileSize >= 0) urlConnection.setFixedLengthStreamingMode(fileSize);
            urlConnection.connect();
            out = urlConnection.getOutputStream();
            // The file is opened after connecting, so a missing file throws FileNotFoundException
            // into the catch after the connection was made.
            fin = new FileInputStream(fileName);
            byte data[] = new byte[DEFAULT_BUFFER_SIZE];
            int currentlyRead=0;
            // The same chunked copy as downloadToFile, in the other direction. transferSize counts
            // the bytes actually read from the file.
            while ((currentlyRead = fin.read(data)) != -1) {
                   out.write(data, 0, currentlyRead);
                   transferSize += currentlyRead;
            }
            // The status is read only after every file byte has been written.
            if (ErrorHttpError.isResponseOK(urlConnection.getResponseCode())) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                success = true;
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }
            // The chunk buffer variable is reused to hold the full response body.
            data = FileMgr.readAllBytesFromStream(in);
            Logger.log(Logger.debug, "response from:{} :{}", urlConnection.getURL(), new String(data));
            response = new UrlResponse(urlConnection, data, transferSize);
        } catch (Throwable e) {
            endRecordingRequestStatsWithError();
            if (fin != null)
                fin.close();
            if (out != null)
                out.close();
            if (in != null)
                in.close();
            urlConnection.disconnect();
            throw e;
        }
        if (success)
            completeRecordingRequestStats(transferSize);
        else
            endRecordingRequestStatsWithError();
        // fin is non-null here, because it was opened before the loop and the try finished.
        fin.close();
        if (out != null)
            out.close();
        in.close();
        urlConnection.disconnect();
        return response;
    }
} // class UrlConnection
