/*
 * Moves avatar images between the avatar folder on the SD card and the server over plain
 * HttpURLConnection. Both package methods run their network work on one single-thread executor, so
 * uploads and downloads run one after another in call order, and each result goes back through a
 * main-thread Handler to the CustomAvatarListener. The folder holds one file per user, named by
 * the bare user ID. A download writes that file, a successful upload deletes the logged-in user's
 * copy, and a later lookup answers from the file without any request. An upload counts as a
 * success only when its JSON reply has isSuccess true.
 */
package cn.syrerel.platform;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.syrerel.platform.listener.CustomAvatarListener;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uploads the custom avatar and downloads other users' avatars into the avatar folder on the SD
 * card. Results reach the listener on the main thread.
 */
class AvatarAgent
{
   private static final String BOUNDARY = "----98platformAvatarBoundary";
   private static final int TIME_OUT = 30000;

   /**
    * Listener callbacks are posted here so they run on the main thread, not on the worker.
    */
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final ExecutorService worker = Executors.newSingleThreadExecutor();
   private final Platform platform;

   AvatarAgent(Platform platform)
   {
      this.platform = platform;
   }

   /**
    * Posts the file under fileKey with the parameters as form fields to the upload address. After
    * a successful upload the logged-in user's cached avatar is dropped, to be downloaded anew.
    */
   void uploadFile(final String filePath, final String fileKey, final HashMap<String, String> parameters,
         final CustomAvatarListener listener)
   {
      // The file is resolved on the calling thread, before the task runs, from whoever is logged
      // in at that moment, so getUserInfo must not be null here.
      final File cached = avatarFile(platform.getUserInfo().getStringUserID());
      worker.execute(new Runnable()
      {
         public void run()
         {
            int result;
            try
            {
               result = upload(filePath, fileKey, parameters);
               // Deleting the cached copy makes the next lookup for this user miss the cache and
               // download the new picture.
               if (result == Constants.SUCCESS)
                  cached.delete();
            }
            catch (Exception e)
            {
               LogUtil.log(e);
               // Any exception, whether from I/O, HTTP or JSON parsing, becomes ERROR. FAILURE
               // instead means the server answered but did not accept the upload.
               result = Constants.ERROR;
            }
            final int code = result;
            handler.post(new Runnable()
            {
               public void run()
               {
                  if (listener != null)
                     listener.onAvatarUploadResult(code);
               }
            });
         }
      });
   }

   /**
    * Answers the cached avatar at once; without one, downloads it and returns null.
    */
   Drawable getCustomHeadImageWithUserID(final String userID, final CustomAvatarListener listener)
   {
      final File file = avatarFile(userID);
      // A cached file ends the method here, with no request and no listener callback. The Drawable
      // is null if the file cannot be decoded.
      if (file.exists())
         return Drawable.createFromPath(file.getAbsolutePath());

      worker.execute(new Runnable()
      {
         public void run()
         {
            int httpCode = 0;
            int result;
            try
            {
               HttpURLConnection conn = open(HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_DOWNLOAD_IMAGE_PREFIX) + userID);
               // httpCode stays 0 if an exception comes before a response code is read, so the
               // listener then gets ERROR with status 0.
               httpCode = conn.getResponseCode();
               if (httpCode == HttpURLConnection.HTTP_OK)
               {
                  // The body is read whole into memory before the file is opened, so a failed read
                  // leaves no file behind.
                  file.getParentFile().mkdirs();
                  byte[] data = read(conn.getInputStream());
                  FileOutputStream fos = new FileOutputStream(file);
                  fos.write(data);
                  fos.close();
                  result = Constants.SUCCESS;
               }
               else
               {
                  // Any status other than 200 gives FAILURE, and the status is passed to the
                  // listener next to it.
                  result = Constants.FAILURE;
               }
               conn.disconnect();
            }
            catch (Exception e)
            {
               LogUtil.log(e);
               result = Constants.ERROR;
            }
            final int code = result;
            final int status = httpCode;
            handler.post(new Runnable()
            {
               public void run()
               {
                  if (listener != null)
                     listener.onAvatarDownloadResult(code, status);
               }
            });
         }
      });
      // Null means a download was queued. The image arrives only through onAvatarDownloadResult,
      // after which a new call finds it in the cache.
      return null;
   }

   private File avatarFile(String userID)
   {
      // The folder is the external storage root plus the relative path EvpUtil returns for
      // PATH_HEAD. The file name is the user ID with no extension.
      File dir = new File(Environment.getExternalStorageDirectory(), EvpUtil.getDataPath(EvpUtil.PATH_HEAD));
      return new File(dir, userID);
   }

   private int upload(String filePath, String fileKey, HashMap<String, String> parameters) throws Exception
   {
      File file = new File(filePath);
      HttpURLConnection conn = open(HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_UPLOAD_IMAGE));
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

      OutputStream out = conn.getOutputStream();
      // Each parameter becomes its own text part ahead of the file part, and its value is written
      // as UTF-8 without escaping.
      for (Map.Entry<String, String> entry : parameters.entrySet())
      {
         out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
               + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
      }
      // The file part carries the local file name and a generic binary content type, and the
      // file's bytes are read whole into memory.
      out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey
            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
      FileInputStream in = new FileInputStream(file);
      out.write(read(in));
      // Two dashes after the boundary close the multipart body.
      out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
      out.close();

      int result = Constants.FAILURE;
      // Asking for the response code completes the request. A code other than 200 keeps FAILURE
      // and the body is never read.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
         JSONObject reply = new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
         // optBoolean gives false when isSuccess is missing, so such a reply counts as FAILURE.
         if (reply.optBoolean("isSuccess"))
            result = Constants.SUCCESS;
      }
      conn.disconnect();
      return result;
   }

   private static HttpURLConnection open(String url) throws Exception
   {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      // Connecting and each read wait at most 30 seconds before throwing, which the callers turn
      // into ERROR.
      conn.setConnectTimeout(TIME_OUT);
      conn.setReadTimeout(TIME_OUT);
      return conn;
   }

   private static byte[] read(InputStream in) throws Exception
   {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int len;
      // Reads until the end of the stream, then closes the stream it was given, so callers get the
      // whole body as one array.
      while ((len = in.read(buf)) > 0)
         buffer.write(buf, 0, len);
      in.close();
      return buffer.toByteArray();
   }
}
