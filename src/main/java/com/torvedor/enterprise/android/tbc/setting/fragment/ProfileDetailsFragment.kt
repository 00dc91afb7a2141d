/*
 * Runs the profile details settings screen, showing the reader's avatar and a list of name, age,
 * gender and password rows, and sending edits to the server. Reader info comes from the fragment
 * arguments if present, otherwise from a load through LoginManager. bindReaderInfo then builds a
 * fresh ProfileDetailsAdapter, and onResume refreshes it from LoginManager's stored copy. Avatar
 * taps go through a storage permission check, the image cropper, onActivityResult and
 * uploadAvatar. Age and gender rows open picker dialogs whose choices go through
 * sendReaderInfoUpdate. A failed upload or update opens the error page with request code 2 or 1
 * and a bundle, and onRetry replays the call from that bundle.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.dialog.DialogHelper
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.animActionBar.AnimActionBar
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration
import com.torvedor.enterprise.android.tbc.common.utils.ui.DividerDrawable
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.setting.Avatar
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoUpdateRequest
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.permission.dialog.ReadWriteStoragePermissionDialog
import com.torvedor.enterprise.android.tbc.setting.adapter.ProfileDetailsAdapter
import com.torvedor.enterprise.android.tbc.setting.adapter.ProfileDetailsAdapter.ViewItemType
import com.torvedor.enterprise.android.tbc.setting.entity.Age
import com.torvedor.enterprise.android.tbc.setting.entity.Gender
import com.torvedor.enterprise.android.tbc.setting.ui.ProfileImageEditView
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment
import com.permission.library.core.callback.PermissionCallback
import com.tbcstory.app.android.R
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

/**
 * Implements GeneralErrorFragment.ResultListener so the error page opened by promptErrorPage can
 * call onRetry or onCancel with the request code and bundle it was given.
 */
class ProfileDetailsFragment : BaseFragment(), GeneralErrorFragment.ResultListener {

    private lateinit var profileImageView: ProfileImageEditView
    private lateinit var itemList: RecyclerView
    private lateinit var actionBar: AnimActionBar
    private val spacingDp = 8
    private var readerInfo: ProfileInfo.ReaderInfo? = null
    /**
     * Created lazily by getCachedView and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * bindReaderInfo swaps in a new adapter, so onResume and onUpdated always push data into
     * whichever instance is current.
     */
    private var settingsAdapter = ProfileDetailsAdapter()
    private val timeoutMs = 1000

    /**
     * Filled in setupActionBar. Picker positions index straight into these lists, so display names
     * must be built in the same order.
     */
    private var genderList: ArrayList<Gender> = ArrayList()
    private var ageList: ArrayList<Age> = ArrayList()

    companion object {
        // Stores the reader info as a Serializable under profileInfoKey, which initReaderInfo
        // reads back. A fragment made without it loads reader info from the network instead.
        fun newInstance(readerInfo: ProfileInfo.ReaderInfo): ProfileDetailsFragment {
            val fragment = ProfileDetailsFragment()
            val bundle = Bundle()
            bundle.putSerializable(BundleKeys.bundleFactory.profileInfoKey, readerInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // Re-reads the stored reader info on every resume, so edits saved by pushed
            // sub-screens such as the name update show when this screen returns.
            readerInfo = LoginManager.getReaderInfo(it)
            readerInfo?.let {
                settingsAdapter.setReaderInfo(it)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_details
    }

    override fun bindViews(rootView: View) {
        actionBar = rootView.findViewById(R.id.vAnimActionBar)
        profileImageView = rootView.findViewById(R.id.ivProfilePic)
        itemList = rootView.findViewById(R.id.rvProfileDetailsItemList)
        profileImageView.setOnClickListener {
            // With storage permissions already granted the cropper opens at once. Otherwise an
            // explanation dialog is shown first, and the system request only happens after Allow.
            if (hasStoragePermissions()) launchCropPicker()
            else {
                val dialog = ReadWriteStoragePermissionDialog()
                dialog.setListener(object : ReadWriteStoragePermissionDialog.ActionListener {
                    override fun onAllow() {
                        // A denial does nothing, so tapping the avatar again starts the same
                        // dialog flow over.
                        requestPermissionsForResult(
                                1001,
                                arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                ),
                                object : PermissionCallback {
                                    override fun onPermissionGranted() {
                                        launchCropPicker()
                                    }

                                    override fun onPermissionDenied(permissions: Array<String>) {
                                    }
                                }
                        )
                    }

                    override fun onExit() {

                    }
                })

                // The dialog is only shown while a fragment manager is attached.
                fragmentManager?.let {
                    dialog.show(it, ReadWriteStoragePermissionDialog::class.java.name)
                }
            }
        }
    }

    override fun setupActionBar() {
        // Besides the action bar, this sets up the reader info and the age and gender lists that
        // the pickers need.
        initReaderInfo()
        actionBar.setTitle(getString(R.string.settings_profile_details_title))
        actionBar.setOnPageTitleScrollListener(object : AnimActionBar.OnPageTitleScrollListener {
            override fun onScroll(percentage: Float) {
                // The title fades in with the collapse percentage, for example 0.5 gives a
                // half-opaque title.
                getActionBarView()?.setTitleAlpha(percentage)
                // At exactly 1 (fully collapsed) the bar is set to its collapsed state.
                if (percentage == 1f) {
                    actionBar.setExpanded(false, true)
                }
            }
        })
        // Every action bar item click navigates back, whatever its action value.
        getActionBarView()?.onActionBarItemClickListener = object : ItemActionListener {
            override fun onItemClick(view: View, action: Int) {
                activity?.onBackPressed()
            }

            override fun onItemLongClick(view: View, action: Int) {

            }

            override fun onTextClick(titleView: TextView) {

            }
        }
        genderList = Gender.getGenderList()
        ageList = Age.getAgeList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 203: result of the image cropper activity
        if (requestCode == 203) {
            // The crop result is parsed before the result code is checked, because both the
            // success and the error branches need it.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri

                // The cropped image is previewed before the upload finishes. uploadAvatar's onFail
                // restores the stored avatar if the upload fails.
                profileImageView.loadProfilePic(resultUri.toString())
                val imagePath = resultUri.path
                uploadAvatar(imagePath)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                // Only the error message is logged, or an empty string when it has none.
                Logger.create(javaClass.simpleName).debug(error.message ?: "")
            }
        }
    }

    override fun getDialogTags(): List<String> {
        // Matches the tag under which the age and gender pickers are shown through DialogHelper.
        return listOf("TBCPickerDialog")
    }

    override fun onRetry(requestCode: Int, extras: Bundle?) {
        // Codes 1 and 2 are the ones passed to promptErrorPage by sendReaderInfoUpdate and
        // uploadAvatar. The keys are those written into their failure bundles. Any other code, or
        // null extras, leads to no retry.
        when (requestCode) {
            1 -> {
                extras?.let {
                    val updatedName = it.getString("KEY_READER_NAME")
                    val updatedAge = it.getString("KEY_READER_AGE")
                    val updatedGender = it.getString("KEY_READER_GENDER")
                    sendReaderInfoUpdate(updatedName, updatedAge, updatedGender)
                }
            }
            2 -> {
                extras?.let {
                    val newAvatar = it.getString("KEY_READER_AVATAR")
                    uploadAvatar(newAvatar)
                }
            }
        }
    }

    override fun onCancel(requestCode: Int, extras: Bundle?) {

    }

    private fun initReaderInfo() {
        // The passed-in argument wins over the network. The Serializable is cast to ReaderInfo and
        // bound directly.
        if (arguments?.getSerializable(BundleKeys.bundleFactory.profileInfoKey)
                != null) {
            readerInfo =
                    arguments?.getSerializable(BundleKeys.bundleFactory.profileInfoKey)
                            as ProfileInfo.ReaderInfo
            readerInfo?.let {
                bindReaderInfo(it)
            }
        } else {
            loadReaderInfo()
        }
    }

    /**
     * Adapter setup runs only when the readerInfo field is non-null. Both callers set that field
     * before calling, while the adapter receives the parameter. Each call adds one more divider
     * decoration to the list.
     */
    private fun bindReaderInfo(readerInfo: ProfileInfo.ReaderInfo) {
        this.readerInfo?.let {
            profileImageView.loadProfilePic(it.avatar)
            itemList.layoutManager = LinearLayoutManager(context)
            settingsAdapter = ProfileDetailsAdapter()
            settingsAdapter.setReaderInfo(readerInfo)
            settingsAdapter.listener = ItemClickListener(this, readerInfo)
            itemList.setAdapter(settingsAdapter)
        }

        context?.let {
            itemList.addItemDecoration(
                    EdgeItemDecoration {
                        addDrawable(
                                DividerDrawable(
                                        it,
                                        ContextCompat.getColor(it, R.color.background_color_divider)
                                )
                        )
                    }
            )
        }
    }

    private fun launchCropPicker() {
        // The crop screen is fixed to a 1:1 aspect ratio with center crop. It is started against
        // this fragment, so its result returns to this fragment's onActivityResult.
        context?.let { CropImage.activity().setAspectRatio(1, 1).setScaleType(CropImageView.ScaleType.CENTER_CROP).start(it, this) }
    }

    /**
     * Swaps the settings container to the given screen with slide animations and pushes it onto
     * the back stack under its class name, so back returns here and onResume refreshes the data.
     */
    private fun replaceFragment(fragment: Fragment) {
        fragmentManager?.let {
            it.beginTransaction()
                    .setCustomAnimations(
                            R.anim.general_enter_from_right,
                            R.anim.general_dismiss_fadein_exit,
                            R.anim.general_present_fadein_enter,
                            R.anim.general_exit_to_right
                    )
                    .replace(R.id.llSettingContainer, fragment)
                    .addToBackStack(fragment.javaClass.name)
                    .commit()
        }
    }

    /**
     * Handles row taps from the adapter, reading the reader info stored in LoginManager at click
     * time.
     */
    private inner class ItemClickListener(
            val owner: ProfileDetailsFragment,
            val info: ProfileInfo.ReaderInfo
    ) : ProfileDetailsAdapter.ProfileItemListener {
        override fun onItemClick(type: ViewItemType?) {
            // Nothing happens when the fragment is detached or the tapped row has no type.
            val context = owner.context ?: return
            val readerInfo = LoginManager.getReaderInfo(context)
            type ?: return
            when (type) {
                ViewItemType.USER_NAME_VIEW -> {
                    readerInfo?.let {
                        val fragment = UpdateUserNameFragment.newInstance(it)
                        replaceFragment(fragment)
                    }

                }
                ViewItemType.AGE_LEVEL_VIEW -> {
                    readerInfo?.let {
                        val userName = it.displayName
                        val age = it.ageGroup
                        val gender = it.gender
                        val pickerTitle =
                                context.getString(R.string.settings_profile_details_edit_gedner_picker_title)
                        // The picker is shown only when name, age and gender are all non-null; the
                        // lambda receives them in that order. The initial row is the ordinal of
                        // Age.valueOf on the stored age, which matches ageList positions only if
                        // getAgeList lists ages in enum order.
                        NullSafeInvokers.INSTANCE.invokeIfAllNotNull(userName, age, gender) { title: String, ageRange: String, userGender: String ->
                            val displayNames: ArrayList<String> = ArrayList()
                            ageList.forEach {
                                displayNames.add(Age.getDisplayName(context, it))
                            }

                            val picker = PickerDialogFragment
                                    .newInstance(
                                            pickerTitle = pickerTitle,
                                            selectedIndex = Age.valueOf(ageRange).ordinal,
                                            pickerList = ArrayList(displayNames)
                                    )
                            picker.listener = object : PickerDialogFragment.PickerListener {
                                override fun onValueSelected(position: Int) {
                                    // Only the age changes. For example, choosing position 2 sends
                                    // ageList[2].toAPIString() together with the stored name and
                                    // gender unchanged.
                                    val selectedAge = ageList[position]
                                    sendReaderInfoUpdate(updatedAge = selectedAge.toAPIString(),
                                            updatedGender = userGender,
                                            updatedName = title)
                                }
                            }
                            DialogHelper(this@ProfileDetailsFragment).show(picker, "TBCPickerDialog")
                        }
                    }

                }

                ViewItemType.GENDER_VIEW -> {
                    readerInfo?.let {
                        val userName = it.displayName
                        val userAge = it.ageGroup
                        val userGender = it.gender
                        val pickerTitle =
                                context.getString(R.string.settings_profile_details_edit_gender_title)

                        // Same flow as the age picker, but it selects from genderList.
                        NullSafeInvokers.INSTANCE.invokeIfAllNotNull(userName, userAge, userGender) { title: String, ageRange: String, userGender: String ->
                            val displayNames: ArrayList<String> = ArrayList()
                            genderList.forEach {
                                displayNames.add(Gender.getDisplayName(context, it))
                            }

                            val picker = PickerDialogFragment
                                    .newInstance(
                                            pickerTitle = pickerTitle,
                                            selectedIndex = Gender.valueOf(userGender.uppercase()).ordinal,
                                            pickerList = ArrayList(displayNames)
                                    )
                            picker.listener = object : PickerDialogFragment.PickerListener {
                                override fun onValueSelected(position: Int) {
                                    val selectedGender = genderList[position]
                                    // The age string is resent as it was stored, so only the
                                    // gender changes.
                                    sendReaderInfoUpdate(updatedAge = ageRange,
                                            updatedGender = selectedGender.toAPIString(),
                                            updatedName = title)
                                }
                            }
                            DialogHelper(this@ProfileDetailsFragment).show(picker, "TBCPickerDialog")
                        }
                    }
                }
                ViewItemType.CHANGE_PASSWORD_VIEW -> {
                    // Password changes do not depend on stored reader info, so this row works even
                    // when none is stored.
                    val fragment = PasswordUpdateFragment()
                    replaceFragment(fragment)
                }

            }
        }

    }

    private fun loadReaderInfo() {
        context?.let {
            // Every callback path below dismisses this loading indicator, whether the load
            // succeeds, fails or hits an expired session.
            showLoading()
            LoginManager.updateReaderInfo(it, object : TBCBaseNetworkUtilCallback<ProfileInfo.ReaderInfo?>() {
                override fun onRespond(response: ProfileInfo.ReaderInfo?) {
                    onReaderInfoLoaded(response)
                }

                override fun onFail(error: NetworkError2) {
                    dismissLoading()
                }

                override fun onSessionExpired(error: NetworkError2) {
                    super.onSessionExpired(error)
                    dismissLoading()
                }
            })
        }
    }

    /**
     * A null response just hides the loading indicator. Otherwise the field is set before
     * bindReaderInfo, which requires it.
     */
    private fun onReaderInfoLoaded(readerInfo: ProfileInfo.ReaderInfo?) {
        dismissLoading()
        readerInfo ?: return
        this.readerInfo = readerInfo
        bindReaderInfo(readerInfo)
    }

    /**
     * All three fields are sent each time, even when only one was changed in a picker.
     */
    private fun sendReaderInfoUpdate(
            updatedName: String,
            updatedAge: String,
            updatedGender: String
    ) {
        context?.let { context ->
            val request =
                    ReaderInfoUpdateRequest(
                            context,
                            updatedAge,
                            updatedName,
                            updatedGender
                    )

            val requestListener = object : TBCBaseNetworkUtilCallback<JSONObject>() {
                override fun onRespond(response: JSONObject) {
                    dismissLoading()
                    onUpdated(response)
                }

                override fun onFail(error: NetworkError2) {
                    dismissLoading()
                    val bundle = Bundle()

                    // These keys and request code 1 are what onRetry reads to replay the same
                    // update.
                    bundle.putString("KEY_READER_NAME", updatedName)
                    bundle.putString("KEY_READER_AGE", updatedAge)
                    bundle.putString("KEY_READER_GENDER", updatedGender)

                    promptErrorPage(error, requestCode = 1, data = bundle)
                }

                // The JSON response is not read. The stored copy is updated with the values that
                // were sent, then saved and pushed to the adapter. If nothing is stored, the local
                // state stays unchanged.
                fun onUpdated(response: JSONObject) {
                    this@ProfileDetailsFragment.context?.let { currentContext ->
                        val storedInfo = LoginManager.getReaderInfo(currentContext)
                        storedInfo?.let { storedInfo ->
                            storedInfo.displayName = updatedName
                            storedInfo.ageGroup = updatedAge
                            storedInfo.gender = updatedGender
                            // Assigns the fragment's field, so later screens and retries see the
                            // updated values.
                            readerInfo = storedInfo
                            LoginManager.saveReaderInfo(currentContext, storedInfo)
                            settingsAdapter.setReaderInfo(storedInfo)
                        }
                    }
                }
            }
            onRequestStart()

            // shows the progress indicator and hides it again once the request finishes
            showLoading()
            request.sendRequest(context, requestListener)
        }
    }

    /**
     * Success needs no further work because onActivityResult already previewed the cropped image.
     */
    private fun uploadAvatar(avatarFile: String) {
        context?.let { context ->
            LoginManager.uploadAvatar(context, File(avatarFile), object : TBCBaseNetworkUtilCallback<Avatar>() {
                override fun onRespond(response: Avatar) {
                }

                override fun onFail(error: NetworkError2) {
                    val storedInfo = LoginManager.getReaderInfo(context)

                    storedInfo?.let {
                        // Puts the previously stored avatar back in place of the failed preview.
                        profileImageView.loadProfilePic(it.avatar)
                    }

                    val bundle = Bundle()
                    // The file path and request code 2 let onRetry upload the same cropped file
                    // again.
                    bundle.putString("KEY_READER_AVATAR", avatarFile)
                    promptErrorPage(
                            error,
                            requestCode = 2,
                            data = bundle
                    )
                }

            }
            )
        }
    }

    override fun getScreenName(): String {
        // Looks up the screen name by the profile details config key and returns an empty string
        // when none is configured.
        return AppConfig.getScreenNames()[ConfigKeys.getProfileDetailsKey()] ?: ""
    }

    /**
     * Caches findViewById results per id. Returns null without caching while there is no root
     * view. Ids that were not found are searched again on each call, because a cached null counts
     * as a miss.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var foundView = viewCache?.get(id)
        if (foundView == null) {
            val rootView = view ?: return null
            foundView = rootView.findViewById(id)
            viewCache?.put(id, foundView)
        }
        return foundView
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps views from the destroyed hierarchy from being returned after
        // the view is recreated.
        clearViewCache()
    }

}
