/*
 * Downloads a URL's body into a byte array in one of two ways: through HttpURLConnection with a 1
 * KB stream buffer, or through a channel over URL.openStream with a 1 MB ByteBuffer. Each public
 * method returns its private worker's result, which is null after any logged exception. Each
 * worker's finally block releases whatever it opened. test times the channel variant in a loop.
 */
package io.pana.boot02.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtil {

    private static final Logger log = LoggerFactory.getLogger(ImageUtil.class);

    /**
     * Passes the worker's result through, so null means the download failed.
     */
    public static byte[] imageUrlToBytes(String imgUrl) {
        // 根据图片URL获取图片字节数组
        byte[] byteArray = imageUrlToByteArray(imgUrl);
        if (null == byteArray) {
            return null;
        }
        return byteArray;
    }

    // io 版
    private static byte[] imageUrlToByteArray(String imgUrl) {
        // Declared before try so that finally can release whatever was opened before a failure.
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            // 打开连接
            URL url = new URL(imgUrl);
            // The cast needs an http or https URL; any other scheme fails here and returns null
            // through the catch-all.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // For a 404 status this throws FileNotFoundException, which the second catch handles.
            inputStream = urlConnection.getInputStream();
            // 将内容读取内存中
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // A read can return fewer than 1024 bytes, so only len bytes are copied; a 2500-byte
            // body might arrive as 1024, 1024 and 452 before -1 ends the loop.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // 返回字节数组
            return baos.toByteArray();
        } catch (ConnectException e) {
            // Both specific exceptions are IOException subtypes, so they must come before the
            // catch-all; every branch logs the URL and stack trace and returns null.
            log.error("imageUrlToByteArray url:{} 连接超时", imgUrl, e);
            return null;
        } catch (FileNotFoundException e) {
            log.error("imageUrlToByteArray url:{} 文件不存在", imgUrl, e);
            return null;
        } catch (Exception e) {
            log.error("imageUrlToByteArray url:{} 异常", imgUrl, e);
            return null;
        } finally {
            // 对资源进行关闭释放
            if (inputStream != null) {
                // Close failures are only logged, so they cannot replace the value returned from
                // try or catch.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("imageUrlToByteArray 资源关闭异常", e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    log.error("imageUrlToByteArray 资源关闭异常", e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static byte[] imageUrlToBytesV2(String imgUrl) {
        // 根据图片URL获取图片字节数组
        byte[] byteArray = imageUrlToByteArrayV2(imgUrl);
        if (null == byteArray) {
            return null;
        }
        return byteArray;
    }

    // nio 版
    private static byte[] imageUrlToByteArrayV2(String imgUrl) {
        ReadableByteChannel readableByteChannel = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // 打开连接
            URL url = new URL(imgUrl);
            // openStream connects and returns the stream in one call, so no connection handle is
            // kept and none needs disconnecting.
            readableByteChannel = Channels.newChannel(url.openStream());
            // The 1 MB buffer is allocated on every call, and a single read need not fill it.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 1024);
            int len;
            while ((len = readableByteChannel.read(byteBuffer)) > 0) {
                // Writing from index 0 works because clear resets the position after each copy, so
                // every read fills the array from its start.
                baos.write(byteBuffer.array(), 0, len);
                byteBuffer.clear();
            }
            // 返回字节数组
            return baos.toByteArray();
        } catch (ConnectException e) {
            log.error("imageUrlToByteArray url:{} 连接超时", imgUrl, e);
            return null;
        } catch (FileNotFoundException e) {
            log.error("imageUrlToByteArray url:{} 文件不存在", imgUrl, e);
            return null;
        } catch (Exception e) {
            log.error("imageUrlToByteArray url:{} 异常", imgUrl, e);
            return null;
        } finally {
            // 对资源进行关闭释放
            if (readableByteChannel != null) {
                try {
                    readableByteChannel.close();
                } catch (IOException e) {
                    log.error("imageUrlToByteArray 资源关闭异常", e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    log.error("imageUrlToByteArray 资源关闭异常", e);
                }
            }
        }
    }

    /**
     * Runs 100 rounds; each times two imageUrlToBytesV2 downloads and prints the byte count (or
     * null on failure) and the elapsed milliseconds.
     */
    public static void test() {
        for (int i = 0; i < 100; i++) {
            long pic9Start = System.currentTimeMillis();
            byte[] pic9Bytes = imageUrlToBytesV2("http://pic9.images.example/sample-image.jpg?sign=SIGN_PLACEHOLDER&t=0");
            long pic9End = System.currentTimeMillis();
            System.out.println("pic9 size : " + (null == pic9Bytes ? null : pic9Bytes.length));
            System.out.println("pic9 cost : " + (pic9End - pic9Start));

            long pic1Start = System.currentTimeMillis();
            byte[] pic1Bytes = imageUrlToBytesV2("http://pic1.images.example/sample/card/sample-image.png");
            long pic1End = System.currentTimeMillis();
            System.out.println("pic1 size : " + (null == pic1Bytes ? null : pic1Bytes.length));
            System.out.println("pic1 cost : " + (pic1End - pic1Start));

            System.out.println("--------------------------i-----------------------------");
        }
    }
}
