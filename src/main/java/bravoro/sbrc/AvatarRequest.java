package bravoro.sbrc;

import android.os.RemoteException;

/**
 * 头像请求类
 * <p>这些参数指定了所请求头像的尺寸及圆角半径，可通过 {@link #getWidth()}、
 * {@link #getHeight()} 及 {@link #getCornerRadius()} 获取。
 */
@SDKExported
public abstract class AvatarRequest extends AsyncRequest<byte[]>{

    /**
     * Fixed at construction, so every performRequest call sends the same sizes.
     */
    private final int mWidth, mHeight, mCornerRadius;

    /**
     * 构造头像请求，圆角半径为 0
     * @param width 头像的宽度
     * @param height 头像的高度
     */
    public AvatarRequest(int width, int height) {
        this(width, height, 0);
    }

    /**
     * 构造头像请求
     * @param width 头像的宽度
     * @param height 头像的高度
     * @param radius 头像圆角的半径
     */
    public AvatarRequest(int width, int height, int radius) {
        // No range checks are made; width, height and radius reach the service as given.
        mWidth = width;
        mHeight = height;
        mCornerRadius = radius;
    }

    /**
     * 获取头像的宽度
     */
    public final int getWidth() {
        return mWidth;
    }

    /**
     * 获取头像的高度
     */
    public final int getHeight() {
        return mHeight;
    }

    /**
     * 获取头像圆角的半径
     */
    public final int getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    final int performRequest(long contollerType, long deviceType, long requestId,
            ISbrcService service, ISbrcServiceCallback callback) throws RemoteException {
        // Returns the service's result unchanged.
        return service.requestAvatar2(callback,
                contollerType, deviceType, requestId,
                mWidth, mHeight, mCornerRadius);
    }

}
