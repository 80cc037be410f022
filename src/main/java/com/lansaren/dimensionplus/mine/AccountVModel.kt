/*
 * Holds the signed-in account's state as one process-wide set of LiveData streams: the user model,
 * the selected identity, the fetched identity list and the refresh signals. Switching identity
 * runs applyIdentity, then applyUserModel, then setSelectedIdentity, then requestRefresh, which
 * posts a refresh action for observers; those observers report back through setRefreshResult.
 * Identity lists come from the gateway through a Retrofit service built on first use. Methods that
 * call setValue directly must run on the main thread, while network callback results are wrapped
 * in post before they are published.
 */
package com.lansaren.dimensionplus.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.post
import com.lansaren.dimensionplus.activity.SplashManager
import com.lansaren.dimensionplus.model.IdentityListModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.user.UserCenter

object AccountVModel : ViewModel() {
    val instance get() = this

    internal val retrofit by lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost)
    }

    internal val apiService by lazyInstance { retrofit.create(ApiService::class.java) }

    private val _userModel: MutableLiveData<UserModel?> by lazy {
        MutableLiveData()
    }

    val userModel: LiveData<UserModel?> by lazy { _userModel }

    private val _sendSmsPhoneNumber: MutableLiveData<String?> by lazy {
        MutableLiveData()
    }
    val sendSmsPhoneNumber: LiveData<String?> by lazy { _sendSmsPhoneNumber }

    /**
     * Carries either a value or an error; Result(null, null) is emitted before each list request
     * and on reset, so observers can clear stale content.
     */
    class Result<T>(val value: T?, val error: RsException?)

    private val _updatedIdentityList: MutableLiveData<Result<IdentityListModel>> by lazy {
        MutableLiveData()
    }
    val updatedIdentityList: LiveData<Result<IdentityListModel>> by lazy { _updatedIdentityList }

    private val _currentIdentity: MutableLiveData<IdentityModel?> by lazy {
        MutableLiveData()
    }

    val currentIdentity: LiveData<IdentityModel?> by lazy { _currentIdentity }

    private val _refreshUserConfigAction: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val refreshUserConfigAction: LiveData<Boolean> by lazy { _refreshUserConfigAction }

    private val _refreshUserConfigResult: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val refreshUserConfigResult: LiveData<Boolean> by lazy { _refreshUserConfigResult }

    private val _refreshAnotherUserConfigResult: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val refreshAnotherUserConfigResult: LiveData<Boolean> by lazy {
        _refreshAnotherUserConfigResult
    }


    fun requestRefresh() {
        // Uses postValue and always sends true, so it can be called off the main thread; several
        // posts made before dispatch reach observers as one.
        _refreshUserConfigAction.postValue(true)
    }

    fun requireIdentityList() {
        // Clears the previous list before the request starts; because this uses setValue, callers
        // must be on the main thread.
        _updatedIdentityList.setValue(Result(null, null))
        DataRepository.request(apiService.identify) {
            it.error?.let {
                post {
                    _updatedIdentityList.setValue(
                        Result(
                            null,
                            RsException(
                                it.code,
                                it.message
                            )
                        )
                    )
                }
                // Stops here so a response that carries an error never also publishes its data.
                return@request
            }

            // If the response has neither error nor data, nothing follows the empty Result emitted
            // above.
            it.data?.let { it ->
                post {
                    RsLog.logDefault("身份列表 size = ${it.list?.size}")
                    _updatedIdentityList.setValue(Result(it, null))
                }
            }
        }
    }

    fun applyIdentity(identity: IdentityModel?) {
        // The cast throws if UserCenter holds no UserModel.
        val currentUserModel = UserCenter.getInstance().userModel as UserModel
        // A null identity skips copying and persisting, but the stored user model is still
        // re-applied and the splash banner reset.
        identity?.let {
            currentUserModel.identity = it.source
            currentUserModel.chargeLevel = it.chargeLevel
            currentUserModel.userCode = it.user_code
            currentUserModel.identityHanZi = it.text
            currentUserModel.vr_template = it.vr_template
            currentUserModel.avatarUrl = it.avatar
            currentUserModel.display_name = it.nick_name
            currentUserModel.introduction = it.introduction
            currentUserModel.teamType = it.teamType
            currentUserModel.defaultDevicesList = it.defaultDevicesList
            UserCenter.getInstance().update(currentUserModel)
        }
        applyUserModel(currentUserModel)
        SplashManager.resetSplashBanner()
    }

    fun applyUserModel(target: UserModel?) {
        _userModel.setValue(target)
        val currentIdentity = currentIdentity.value
        // Unchanged only when both source and chargeLevel match. For example, if sources match but
        // chargeLevel is 1 against 2, a refresh follows; if no identity is selected and target is
        // null, both sides are null, so it counts as unchanged.
        val isIdentityChanged =
            !(currentIdentity?.source == target?.identity && currentIdentity?.chargeLevel == target?.chargeLevel)
        // Skips the refresh round trip and reports success straight away.
        if (!isIdentityChanged) {
            setRefreshResult(true)
            return
        }

        // A null target that differs from the current identity leaves currentIdentity untouched.
        target?.let {
            val config = IdentityModel()
            config.source = it.identity
            config.text = it.identityHanZi
            config.isSelected = true
            config.chargeLevel = it.chargeLevel
            config.user_code = it.userCode
            config.vr_template = it.vr_template
            config.teamType = it.teamType.toInt()
            setSelectedIdentity(config)
        }
    }

    fun setSelectedIdentity(target: IdentityModel?) {
        _currentIdentity.setValue(target)
        // Every selection triggers a refresh action, including a null one.
        requestRefresh()
    }

    fun reset() {
        // The banner is reset only when a user was loaded; the refresh flags are not cleared and
        // keep their last values.
        userModel.value?.let {
            SplashManager.resetSplashBanner()
        }
        _userModel.setValue(null)
        _updatedIdentityList.setValue(Result(null, null))
        _currentIdentity.setValue(null)
    }

    fun onRefreshAnotherUserConfig(result: Boolean) {
        // Wrapped in post like the network callbacks above, rather than being set directly.
        post {
            _refreshAnotherUserConfigResult.setValue(result)
        }
    }

    fun setRefreshResult(result: Boolean) {
        // postValue, so this may be called from background threads.
        _refreshUserConfigResult.postValue(result)
    }
}
