/*
 * Loads a shop's profile, shows its icon and short name, and lets the user pick a new icon and
 * save changes. On start it shows loading and asks the view model for shop info, and the observed
 * result fills the views. Saving checks the name, writes it into the shared request, then either
 * updates directly or first uploads the picked local image. The upload observer puts the returned
 * value into that same request before calling update, so the path chosen depends on whether
 * onActivityResult stored a local icon path.
 */
package com.velmero.app.ui.my.center

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.GlideEngine
import com.dalsazo.entity.net.req.UpdateShopInfoReq
import com.dalsazo.entity.net.res.ShopInfoRes
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import de.hdodenhof.circleimageview.CircleImageView

class ShopProfileActivity : BaseActivity(), View.OnClickListener {

    // 门店信息
    private var mShopInfo: ShopInfoRes? = null
    // 头像位置
    private var mLocalShopIconPath: String? = null
    /**
     * Reused across saves, so the icon field keeps the last uploaded value until a later upload
     * replaces it.
     */
    private val mReq = UpdateShopInfoReq()

    private val mShopProfileViewModel by viewModels<ShopProfileViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_shop_profile

    override fun initView() {
        findViewById<CircleImageView>(R.id.iv_shop_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

        // Observers are registered before getShopInfo is called below, so the first result is not
        // missed.
        mShopProfileViewModel.tipValue.observe(this) { onTip(it) }
        mShopProfileViewModel.shopInfoValue.observe(this) {
            dismissLoading()
            mShopInfo = it
            updateUI()
        }
        mShopProfileViewModel.uploadPicValue.observe(this) {
            // A null or empty upload result counts as failure; loading is dismissed here because
            // no update call follows.
            if (it.isNullOrEmpty()) {
                dismissLoading()
                onTip("上传头像失败")
                return@observe
            }
            // The upload result becomes the request icon, chaining the second step of the save.
            mReq.icon = it
            mShopProfileViewModel.updateShopInfo(mReq)
        }
        mShopProfileViewModel.updateShopInfoValue.observe(this) {
            dismissLoading()
            // A false result only dismisses loading, with no message shown here.
            if (it) {
                onTip("更新资料成功")
            }
        }

        showLoading()
        mShopProfileViewModel.getShopInfo()
    }

    private fun updateUI() {
        // A null or failed icon load falls back to the default profile image.
        Glide.with(context)
            .load(mShopInfo?.icon)
            .error(R.mipmap.my_self_item_profile)
            .into(findViewById<CircleImageView>(R.id.iv_shop_icon))
        findViewById<EditText>(R.id.et_simple_name)
            .setText(mShopInfo?.store_name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, leaving any earlier chosen path in place.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // CHOOSE_REQUEST must match the code passed to forResult in handleSelectIcon.
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNullOrEmpty()) {
                        onTip("请选择图片")
                        return
                    }
                    var path = selectList[0].path
                    if (path.startsWith("content://")) {
                        path = selectList[0].androidQToPath
                    }
                    // The image is only previewed here; uploading waits until save is tapped.
                    mLocalShopIconPath = path
                    Glide.with(context)
                        .load(mLocalShopIconPath)
                        .error(R.mipmap.my_self_item_profile)
                        .into(findViewById<CircleImageView>(R.id.iv_shop_icon))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is matched by identity against the views found by id.
            findViewById<CircleImageView>(R.id.iv_shop_icon) ->
                handleSelectIcon()
            findViewById<TextView>(R.id.tv_save) -> {
                if (findViewById<EditText>(R.id.et_simple_name).text.isNullOrEmpty()) {
                    onTip("简称不能为空")
                    return
                }
                showLoading()
                mReq.store_name = findViewById<EditText>(R.id.et_simple_name).text.toString()

                // Without a picked image, save sends only the name; otherwise the upload observer
                // finishes the update.
                if (mLocalShopIconPath.isNullOrEmpty()) {
                    // 没有上传本地头像
                    mShopProfileViewModel.updateShopInfo(mReq)
                } else {
                    // 需要先上传本地头像
                    mShopProfileViewModel.uploadIcon(mLocalShopIconPath!!)
                }
            }
        }
    }

    // 从相册选择头像
    private fun handleSelectIcon() {
        // Opens the gallery for one image, with cropping and compression; images under 100 KB skip
        // compression.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) //全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .maxSelectNum(1) // 最大图片选择数量 int
            .loadImageEngine(GlideEngine.createGlideEngine())
            .enableCrop(true)
            .compress(true)
            .cutOutQuality(90)
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
    }
}
