package bravoro.sbrc;

import android.os.RemoteException;

import java.nio.charset.Charset;

/**
 * 分享请求
 */
@SDKExported
public abstract class ShareRequest extends AsyncRequest<Void> {

    private final ShareType mShareType;
    private final int       mWidth;
    private final int       mHeight;
    private final byte[]    mData;

    /**
     * 构造分享请求
     * <p>该构造器用于分享文字或默认尺寸（320x568）的 HTML-Image。
     * @param type {@link ShareType#kText} 或 {@link ShareType#kHtmlImage}
     * @param data 待分享的数据
     */
    public ShareRequest(ShareType type, String data) {
        // Type checks are asserts and run only when assertions are enabled; otherwise a mismatched
        // type is stored as given.
        assert (type == ShareType.kText || type == ShareType.kHtmlImage);
        mShareType = type;
        // Encoded as UTF-8; a null string throws NullPointerException.
        mData = data.getBytes(Charset.forName("UTF-8"));
        mWidth = 320;
        mHeight = 568;
    }

    /**
     * 构造分享请求
     * <p>该构造器用于分享图片。
     * @param type {@link ShareType#kImage}
     * @param picture 待分享的图片数据
     */
    public ShareRequest(ShareType type, byte[] picture) {
        assert (type == ShareType.kImage);
        mShareType = type;
        // The array is stored without copying, and getData returns it too, so later changes to it
        // alter what is sent.
        mData = picture;
        // Width and height are 0 for pictures.
        mWidth = mHeight = 0;
    }

    /**
     * 构造分享请求
     * <p>该构造器用于分享指定尺寸的 HTML-Image。
     * @param type {@link ShareType#kHtmlImage}
     * @param data 待分享的 HTML 字符串
     * @param width 期望宽度
     * @param height 期望高度
     */
    public ShareRequest(ShareType type, String data, int width, int height) {
        assert (type == ShareType.kHtmlImage);
        mShareType = type;
        mData = data.getBytes(Charset.forName("UTF-8"));
        mWidth = width;
        mHeight = height;
    }

    /**
     * 获取分享数据的类型
     * @return
     */
    public final ShareType getShareType() {
        return mShareType;
    }

    /**
     * 获取 HTML-Image 的期望宽度
     * <p>分享图片时为 0。
     * @return
     */
    public final int getWidth() {
        return mWidth;
    }

    /**
     * 获取 HTML-Image 的期望高度
     * <p>分享图片时为 0。
     * @return
     */
    public final int getHeight() {
        return mHeight;
    }

    /**
     * 获取分享的数据内容
     * @return
     */
    public final byte[] getData() {
        return mData;
    }

    @Override
    final int performRequest(long controllerType, long deviceType, long requestId,
            ISbrcService service, ISbrcServiceCallback callback) throws RemoteException {
        // Sends mShareType.value along with the size and raw bytes; the service's return value is
        // passed through.
        return service.requestShare2(callback,
                controllerType, deviceType, requestId,
                mShareType.value, mWidth, mHeight, mData);
    }

}
