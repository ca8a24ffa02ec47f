/*
 * Shows the picked image above an OK button. On OK, it crops the image from the centre to the
 * share card's aspect ratio and shrinks it to the card's size if needed. The result is written as
 * JPEG to the cache directory and returned as a file Uri. onCreate reads the input Uri, builds the
 * view with cropView and passes the work to crop. If the image cannot be read, no result is set,
 * so the caller gets RESULT_CANCELED.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import cn.selnorex.common.PublicConstant

import com.xlyne.IVE.R

import java.io.File
import java.io.FileOutputStream

/**
 * 分享背景图的裁剪：显示所选图片，按 OK 从中间裁出分享卡片的宽高比，缩到不超过卡片大小，
 * 结果 Uri 以 SHARE_CROP_PHOTO 返回。输入见 ShareActivity.changeToCutUI。
 */
class ShareCutPhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<Uri>(INPUT_URI)
        setContentView(cropView(this, input) {
            val uri = crop(this, input, intent.extras)
            if (uri != null) setResult(RESULT_OK, Intent().putExtra(PublicConstant.SHARE_CROP_PHOTO, uri))
            finish()
        })
    }

    companion object {
        const val INPUT_URI = "com.yalantis.ucrop.InputUri"

        /** 上面是图片，下面一个 OK 按钮 */
        fun cropView(context: Context, input: Uri?, onOk: () -> Unit): ViewGroup {
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            val image = ImageView(context)
            // FIT_CENTER shows the whole image without clipping; crop decodes the image again
            // rather than reusing this preview.
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.setImageBitmap(decode(context, input))
            // A zero height with weight 1 gives the image all the space the button leaves.
            layout.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            val ok = Button(context)
            ok.setText(R.string.s_ok)
            ok.setOnClickListener { onOk() }
            layout.addView(ok, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return layout
        }

        /**
         * A null input, a Uri that cannot be opened, an undecodable stream or any exception while
         * reading all give null.
         */
        fun decode(context: Context, input: Uri?): Bitmap? = try {
            input?.let { context.contentResolver.openInputStream(it)?.use { s -> BitmapFactory.decodeStream(s) } }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        /** extras: SHARE_PHOTO_ASPECT (宽/高), SHARE_CROP_WIDTH, SHARE_CROP_HEIGHT；读不出图片时返回 null */
        fun crop(context: Context, input: Uri?, extras: Bundle?): Uri? {
            val src = decode(context, input) ?: return null
            // A missing or non-positive aspect falls back to 1, a square.
            val aspect = extras?.getFloat(PublicConstant.SHARE_PHOTO_ASPECT, 1f)?.takeIf { it > 0 } ?: 1f
            // Missing or non-positive limits fall back to the source size, so no shrinking happens
            // on that side.
            val maxW = extras?.getInt(PublicConstant.SHARE_CROP_WIDTH, src.width)?.takeIf { it > 0 } ?: src.width
            val maxH = extras?.getInt(PublicConstant.SHARE_CROP_HEIGHT, src.height)?.takeIf { it > 0 } ?: src.height
            var w = src.width
            var h = maxOf(1, (w / aspect).toInt())
            // When full width would be too tall, the height is capped instead. A 1600x1200 image
            // with aspect 0.75 first gives a height of 2133, then ends up 1200 high and 900 wide.
            if (h > src.height) {
                h = src.height
                w = maxOf(1, minOf(src.width, (h * aspect).toInt()))
            }
            // The offsets centre the crop; the 900-wide crop above starts at x 350.
            var out = Bitmap.createBitmap(src, (src.width - w) / 2, (src.height - h) / 2, w, h)
            if (w > maxW || h > maxH) {
                // Taking the smaller ratio keeps both sides inside the limits and leaves the
                // aspect unchanged: 900x1200 fitted into 450x600 scales by 0.5.
                val scale = minOf(maxW.toFloat() / w, maxH.toFloat() / h)
                out = Bitmap.createScaledBitmap(out, maxOf(1, (w * scale).toInt()), maxOf(1, (h * scale).toInt()), true)
            }
            // The timestamp gives each output file a new name, so earlier results are not
            // overwritten.
            val file = File(context.cacheDir, "share_crop_" + System.currentTimeMillis() + ".jpg")
            // Saved as JPEG at quality 90; use closes the stream even if compress throws.
            FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return Uri.fromFile(file)
        }
    }
}
