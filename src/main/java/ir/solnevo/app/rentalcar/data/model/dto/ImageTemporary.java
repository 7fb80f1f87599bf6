/*
 * Wraps an image record with a drawable that is not serialized and with add/remove markers.
 * getData returns explicitly set bytes when present and otherwise encodes the drawable on demand.
 */
package ir.solnevo.app.rentalcar.data.model.dto;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class ImageTemporary extends ImageJDto implements Serializable {
    private static final long serialVersionUID = 4548442080241407738L;

    private boolean removeFlag;
    private boolean addFlag;
    private boolean dataSetFlag;
    /**
     * Transient, so after deserialization it is null and getData falls back to the inherited
     * bytes.
     */
    private transient Drawable drawable;

    public ImageTemporary(long id) {
        setId(id);
    }

    public ImageTemporary(ImageJDto image) {
        super(image.getId(), image.getData());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public byte[] getData() {
        // Runs only when no non-null bytes were set. The drawable must be a BitmapDrawable or the
        // cast throws ClassCastException. It is re-encoded as JPEG at quality 100 on every call;
        // nothing is cached.
        if (!dataSetFlag && drawable != null) {
            Bitmap d = ((BitmapDrawable) drawable).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            d.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        }
        return super.getData();
    }

    @Override
    public void setData(byte[] data) {
        super.setData(data);
        // Setting null clears the flag, so getData goes back to encoding the drawable.
        dataSetFlag = data != null;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isAdd() {
        return addFlag;
    }

    public boolean isRemove() {
        return removeFlag;
    }

    public void clearFlag() {
        this.addFlag = false;
        this.removeFlag = false;
    }

    /**
     * Add and remove exclude each other; clearFlag resets both.
     */
    public void setAddFlag() {
        this.removeFlag = false;
        this.addFlag = true;
    }

    public void setRemoveFlag() {
        this.addFlag = false;
        this.removeFlag = true;
    }
}
