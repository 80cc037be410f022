/*
 * Hosts a screen where the user types a project name, submits it through
 * commonShootVModel.renameProject and closes the activity once renameLocalVrResult reports no
 * exception. onViewModelAvailable does the setup: it wires click, text and focus listeners,
 * pre-fills the field from projectDataModel and clones constraint sets from the portrait and
 * landscape layouts. onConfigurationChanged handles rotation by animating between those two sets
 * and swapping illustration drawables. SoftKeyboardStateWatcher callbacks shift the name field and
 * hide the title in landscape while the keyboard is open. onDestroyView requests a fixed activity
 * orientation and removes the back callback and keyboard listener.
 */
package com.lansaren.android.module.pan.fragments

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel

/**
 * Implements the keyboard listener so the watcher created in onViewModelAvailable can report show
 * and hide events to this fragment.
 */
class ProjectNameFrag : BaseFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    private var softKeyboardWatcher: SoftKeyboardStateWatcher? = null
    /**
     * Mirrors the last keyboard callback; onConfigurationChanged reads it to decide whether to
     * dismiss the keyboard and which title visibility to restore.
     */
    private var keyboardOpen = false
    /**
     * Both view models are resolved against the activity's viewModelStore through
     * moduleViewModelsLazy, not the fragment's own store.
     */
    private val commonShootVModel by moduleViewModelsLazy<CommonShootVModel>()
    private val projectDataModel by moduleViewModelsLazy<ProjectDataModel>()

    /**
     * Both sets stay empty until onViewModelAvailable clones the layouts into them, so
     * onConfigurationChanged depends on that setup having run first.
     */
    private val landscapeConstraintSet: ConstraintSet by lazy { ConstraintSet() }
    private val portraitConstraintSet: ConstraintSet by lazy { ConstraintSet() }

    private var rootLayout: ConstraintLayout? = null

    /**
     * Undoes onKeyboardShown in either orientation: the title becomes visible again and any bottom
     * margin on the field is cleared, then a layout pass applies the margin.
     */
    override fun onKeyboardHidden() {
        keyboardOpen = false

        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE

        val etName = findViewById<EditText>(R.id.et_name)
        val layoutParams = etName.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = 0.dpToPxInt()
        contentView.requestLayout()
    }

    override fun onKeyboardShown(keyboardHeight: Int) {
        RsLog.logDefault("onSoftKeyboardOpened = $keyboardHeight")
        keyboardOpen = true
        // In portrait only keyboardOpen is updated; the title and margin are left untouched.
        if (ScreenUtils.isPortrait()) return

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.visibility = View.INVISIBLE

        val etName = findViewById<EditText>(R.id.et_name)
        val location = intArrayOf(0, 0)
        etName.getLocationOnScreen(location)
        val viewHeight = etName.height
        val layoutParams = etName.layoutParams as ViewGroup.MarginLayoutParams
        // location[1] is the field's top on screen, so location[1] - viewHeight is that top minus
        // one field height. Example: keyboard 600, top 500, height 80 gives 420; since 600 > 420
        // the margin becomes (600 - 420) * 2 = 360 px. With a 300 px keyboard the margin stays 0.
        if (keyboardHeight > location[1] - viewHeight) {
            layoutParams.bottomMargin = (keyboardHeight - (location[1] - viewHeight)) * 2
        } else {
            layoutParams.bottomMargin = 0.dpToPxInt()
        }
        contentView.requestLayout()
    }

    /**
     * The views inflated here are the ones onConfigurationChanged later reconstrains with
     * ConstraintSet, which matches views by id, so both layouts must share the same view ids.
     */
    override fun layoutRes(): Int =
        if (ScreenUtils.isPortrait()) {
            R.layout.pan_layout_fragment_project_name2
        } else {
            R.layout.pan_layout_fragment_project_name
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        val constraintChange = ChangeBounds()
        val constraintRoot = contentView as ConstraintLayout
        constraintChange.duration = 200
        // Read before the transition so the dialog keeps its current visibility when the listener
        // re-applies it at transition start.
        val layoutDialogVisibility = findViewById<View>(R.id.layout_dialog).visibility
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // onKeyboardShown hides the title only in landscape, so in portrait the title is shown
            // again before the keyboard is dismissed.
            if (keyboardOpen) {
                findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                hideSoftKeyboard(contentView)
            }
            // Drawables are swapped when the transition starts, so the new images animate along
            // with the new bounds.
            constraintChange.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition?) {
                    val imgDescContent = findViewById<ImageView>(R.id.img_desc_content)
                    imgDescContent.setImageResource(R.drawable.cbase_ic_desc_content_port)

                    val imgDescName = findViewById<ImageView>(R.id.img_desc_name)
                    imgDescName.setImageResource(R.drawable.cbase_ic_desc_name_port)

                    val imgDescSquare = findViewById<ImageView>(R.id.img_desc_square)
                    imgDescSquare.visibility = View.GONE

                    findViewById<View>(R.id.layout_dialog).visibility = layoutDialogVisibility

                }

                override fun onTransitionEnd(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {}

                override fun onTransitionResume(transition: Transition?) {}
            })
            // beginDelayedTransition must run before applyTo so ChangeBounds captures the old
            // bounds and animates to the new constraints over 200 ms.
            TransitionManager.beginDelayedTransition(constraintRoot, constraintChange)

            portraitConstraintSet.applyTo(constraintRoot)
        } else {
            // In landscape the title stays invisible while the keyboard is open, matching the
            // state onKeyboardShown sets in that orientation.
            if (keyboardOpen) {
                findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                hideSoftKeyboard(contentView)
            }
            constraintChange.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition?) {
                    val imgDescContent = findViewById<ImageView>(R.id.img_desc_content)
                    imgDescContent.setImageResource(R.drawable.cbase_ic_desc_content_land)

                    val imgDescName = findViewById<ImageView>(R.id.img_desc_name)
                    imgDescName.setImageResource(R.drawable.cbase_ic_desc_name_land)

                    val imgDescSquare = findViewById<ImageView>(R.id.img_desc_square)
                    // The square illustration is shown only in landscape; the portrait branch sets
                    // it to GONE.
                    imgDescSquare.setImageResource(R.drawable.cbase_ic_desc_square)
                    imgDescSquare.visibility = View.VISIBLE

                    findViewById<View>(R.id.layout_dialog).visibility = layoutDialogVisibility
                }

                override fun onTransitionEnd(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {}

                override fun onTransitionResume(transition: Transition?) {}
            })
            TransitionManager.beginDelayedTransition(constraintRoot, constraintChange)
            landscapeConstraintSet.applyTo(constraintRoot)
        }


        // Re-syncs the generate button and delete icon with the current text, using the same rule
        // as the TextWatcher: non-blank text enables the button at full alpha, blank text disables
        // it at 0.3.
        val etName = findViewById<EditText>(R.id.et_name)
        val ivDelete = findViewById<ImageView>(R.id.iv_delete)
        val tvGenerate = findViewById<TextView>(R.id.tv_generate)
        if (!etName.text.isNullOrBlank()) {
            tvGenerate.isEnabled = true
            tvGenerate.alpha = 1F
            ivDelete.visibility = View.VISIBLE
        } else {
            tvGenerate.isEnabled = false
            tvGenerate.alpha = 0.3F
            ivDelete.visibility = View.GONE
        }
    }

    /*------------------------------------------ Lifecycle ---------------------------------------*/
    override fun onViewModelAvailable(view: View) {
        // Without an attached activity nothing is wired; the back callback is tied to this
        // fragment's lifecycle.
        if (activity == null) return
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The watcher observes the root view and reports to onKeyboardShown and onKeyboardHidden.
        softKeyboardWatcher = SoftKeyboardStateWatcher(view, requireContext())
        softKeyboardWatcher?.addListener(this)

        val etName = findViewById<EditText>(R.id.et_name)
        val ivDelete = findViewById<ImageView>(R.id.iv_delete)

        rootLayout = view as ConstraintLayout
        // Both layouts are cloned once so rotation can swap constraints on the live views instead
        // of inflating again. landscapeConstraintSet holds the landscape layout and portraitConstraintSet the
        // portrait one.
        landscapeConstraintSet.clone(requireContext(), R.layout.pan_layout_fragment_project_name)
        portraitConstraintSet.clone(requireContext(), R.layout.pan_layout_fragment_project_name2)

        // Tapping the background hides the delete icon, drops focus from the field and closes the
        // keyboard.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                val rootLayout = view as ConstraintLayout
                ivDelete.visibility = View.GONE
                etName.clearFocus()
                hideSoftKeyboard(rootLayout)
            }
        })

        findViewById<View>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                requireActivity().onBackPressed()
            }
        })

        // After 100 ms the field takes focus and the keyboard is requested; pre-filled text gets
        // its cursor placed at the end.
        requireActivity().window.decorView.postDelayed({
            etName.requestFocus()
            if (etName.text.isNotEmpty()) {
                etName.setSelection(etName.text.length)
            }
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
                etName, 0
            )
        }, 100)

        // The button starts disabled until typed text or project data enables it.
        val tvGenerate = findViewById<TextView>(R.id.tv_generate)
        tvGenerate.isEnabled = false
        tvGenerate.alpha = 0.3F
        tvGenerate.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                // Leading and trailing spaces are trimmed before renaming; the outcome arrives
                // through renameLocalVrResult.
                val name = etName.text.toString().trim()
                commonShootVModel.renameProject(name)
            }
        })

        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // isNullOrBlank treats whitespace-only input as empty, so "   " keeps the button
                // disabled and the icon hidden.
                if (!s.isNullOrBlank()) {
                    //有text
                    tvGenerate.isEnabled = true
                    tvGenerate.alpha = 1F
                    ivDelete.visibility = View.VISIBLE

                } else {
                    tvGenerate.isEnabled = false
                    tvGenerate.alpha = 0.3F
                    ivDelete.visibility = View.GONE
                }
            }
        })
        // This listener only shows the icon when focus arrives with text present; hiding is left
        // to the background tap and the TextWatcher.
        etName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && etName.text.toString().isNotEmpty()) {
                ivDelete.visibility = View.VISIBLE
            }
        }
        ivDelete.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                // Clearing the text fires afterTextChanged, which disables the button and hides
                // this icon.
                etName.setText("")
            }
        })

        // iv_desc and tv_desc both open the same dialog and dismiss the keyboard; tv_know closes
        // it.
        findViewById<View>(R.id.iv_desc).run {
            visibility = View.VISIBLE
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(view: View) {
                    this@ProjectNameFrag.findViewById<View>(R.id.layout_dialog).visibility = View.VISIBLE
                    etName.clearFocus()
                    hideSoftKeyboard(view)
                }
            })
        }

        findViewById<View>(R.id.tv_desc).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                findViewById<View>(R.id.layout_dialog).visibility = View.VISIBLE
                etName.clearFocus()
                hideSoftKeyboard(view)
            }
        })
        findViewById<View>(R.id.tv_know).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                findViewById<View>(R.id.layout_dialog).visibility = View.GONE
            }
        })
        // setText here also fires the TextWatcher, so the button and icon end up following the
        // loaded name. For PAN devices the activity is then allowed to rotate with the sensor.
        projectDataModel.projectModelLive.observe(this) { projectModel ->
            tvGenerate.isEnabled = true
            tvGenerate.alpha = 1F
            etName.setText(projectModel.projectName)
            if (projectModel.deviceType == DeviceType.PAN) {
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }

        // A null rsException means success; results that carry an exception are not acted on here.
        commonShootVModel.renameLocalVrResult.observe(this) {
            if (it.rsException == null) {
                // In landscape a LandToPortToastFrag is added and the activity finishes 2000 ms
                // later; activity?. skips finishing if the fragment has detached by then.
                if (!ScreenUtils.isPortrait()) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(
                            R.id.content_container, LandToPortToastFrag(), "LandToPortToastFrag"
                        )
                        .commit()
                    Handler(Looper.myLooper()!!).postDelayed({
                        activity?.finish()
                    }, 2000)
                } else {
                    requireActivity().finish()
                }
            }
        }

    }

    /**
     * On leaving, PAN devices request reverse landscape and all others portrait, replacing the
     * SENSOR mode set for PAN in the projectModelLive observer.
     */
    override fun onDestroyView() {
        backPressedCallback.remove()
        if (commonShootVModel.deviceType == DeviceType.PAN) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        } else {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        softKeyboardWatcher?.removeListener(this)
        super.onDestroyView()
    }


    /*------------------------------------------ Helper ------------------------------------------*/
    private fun hideSoftKeyboard(view: View) {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
            view.windowToken, 0 /*flag*/
        )
    }

    // Activity-scoped view model built with the module scope, then bound to the activity's store
    // and the common view model.
    private inline fun <reified VM : ViewModel> moduleViewModelsLazy(): Lazy<VM> =
        ViewModelLazy(VM::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /*------------------------------------------ Lazy --------------------------------------------*/
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (requireActivity().supportFragmentManager.isStateSaved) return
                val childFragmentManager = requireActivity().supportFragmentManager
                childFragmentManager.findFragmentByTag("ProjectNameFrag")?.let {
                    childFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }
}
