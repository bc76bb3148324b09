/*
 * Shows and edits the profile of a User passed in through the launching intent: avatar, nickname,
 * sex and mobile, plus links to the login and pay password screens. Saving goes through
 * UserProfileViewModel. If an image was picked from the gallery and differs from the stored icon
 * URL, it is uploaded first, and the upload observer puts the returned URL into mUser before
 * calling updateUserInfo. Otherwise the update is sent straight away. mUser is the one mutable
 * object that the sex toggles, the upload result and the save step all write into.
 */
package com.velmero.app.ui.my.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.GlideEngine
import com.dalsazo.entity.dao.User
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_user_profile.*

class UserProfileActivity : BaseActivity(),View.OnClickListener {

    // Assigned only in initView, after the intent extra is checked; every later handler edits this
    // same instance, and that instance is what gets sent on save.
    private lateinit var mUser: User

    // Stays null until an image is picked; on save it is compared with mUser.icon_url to decide
    // whether an upload must happen first.
    private var mLocalUserIconPath :String? = null

    private val mUserProfileViewModel : UserProfileViewModel by viewModels()

    companion object{
        const val INTENT_KEY = "INTENT_KEY"
    }

    override fun initView() {
        mActionbar?.setCenterText("个人信息")
        // Without the extra the activity finishes right away, before any listener or observer
        // below is registered.
        val userData = intent?.getParcelableExtra<User>(INTENT_KEY)
        if (userData == null){
            finish()
            return
        }
        mUser = userData
        mUser.icon_url?.let {
            Glide.with(context)
                .load(it)
                .error(R.mipmap.my_self_item_profile)
                .into(iv_user_head)
        }
        et_nick.setText(mUser.nick_name)
        handleSelectMen( mUser.sex==1)
        tv_mobile.text = mUser.mobile
        obt_save.observer(et_nick)
        iv_user_head.setOnClickListener(this)
        tv_men.setOnClickListener(this)
        tv_women.setOnClickListener(this)
        rl_login_pwd.setOnClickListener(this)
        rl_pay_pwd.setOnClickListener(this)
        obt_save.setOnClickListener(this)

        mUserProfileViewModel.getTipValue().observe(this, Observer {
            onTip(it)
        })
        mUserProfileViewModel.getUploadPicValue().observe(this, Observer {
            // A null or empty URL means the upload failed; loading is dismissed here because
            // updateUserInfo is skipped, so the update observer that normally dismisses it never
            // fires.
            if (it.isNullOrEmpty()){
                dismissLoading()
                onTip("上传头像失败")
            }else{
                mUser.icon_url = it
                updateUserInfo()
            }
        })
        mUserProfileViewModel.getUpdateUserInfoValue().observe(this, Observer {
            dismissLoading()
            if (it){
                onTip("保存成功")
                // The caller gets result code 123 only on success; a failed save leaves the screen
                // open so it can be retried.
                setResult(123)
                finish()
            }else{
                onTip("保存失败")
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_profile
    }

    override fun onResume() {
        super.onResume()
        obt_save.setCanPress(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST is the request code passed to forResult in handleSelectIcon.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST){
            val selectList: MutableList<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            if (selectList.isNullOrEmpty()){
                onTip("请选择图片")
            }else{
                var path = selectList[0].path
                if (path.startsWith("content://")){
                    path = selectList[0].androidQToPath
                }
                mLocalUserIconPath = path
                // This only previews the picked image; nothing is uploaded until save is pressed.
                Glide.with(context)
                    .load(mLocalUserIconPath)
                    .error(R.mipmap.my_self_item_profile)
                    .into(iv_user_head)
            }
        }
    }

    override fun onClick(v: View?) {
        when(v){
            iv_user_head ->{
                handleSelectIcon()
            }
            tv_men->{
                handleSelectMen(true)
            }
            tv_women->{
                handleSelectMen(false)
            }
            rl_login_pwd->{
                startActivity(Intent(mContext,ResetLoginPwdActivity::class.java))
            }
            rl_pay_pwd->{
                startActivity(Intent(mContext,ResetPayPwdActivity::class.java))
            }
            obt_save->{
                if (et_nick.text.isNullOrEmpty()){
                    onTip("昵称不能为空")
                    return
                }
                showLoading()
                val localIcon = mLocalUserIconPath
                // Example: a picked path such as /storage/a.jpg differs from a remote icon_url, so
                // the upload starts and this handler returns; the save then continues in the
                // upload observer.
                if (!localIcon.isNullOrEmpty()){
                    if (mUser.icon_url != localIcon){
                        //需要上传头像
                        mUserProfileViewModel.uploadUserHeadIcon(localIcon)
                        return
                    }
                }
                updateUserInfo()
            }
        }
    }

    private fun updateUserInfo(){
        // The three time fields are cleared before sending, and the nickname is read from the
        // field at this moment, which after an upload is when the URL arrives.
        mUser.delete_time = null
        mUser.create_time = null
        mUser.update_time = null
        mUser.nick_name = et_nick.text.toString()
        mUserProfileViewModel.updateUserInfo(mUser)
    }

    /**
     * 选择头像图片
     */
    private fun handleSelectIcon(){
        //选择图片
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .enableCrop(true)
            .compress(true)
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    // Sex is coded 1 for tv_men and 2 for tv_women; because initView passes sex==1, any other
    // stored value (for example 0) shows tv_women and is rewritten to 2.
    private fun handleSelectMen(isMen :Boolean){
        tv_men.isSelected = isMen
        tv_women.isSelected = !isMen
        if (isMen){
            mUser.sex = 1
        }else{
            mUser.sex = 2
        }
    }
}
