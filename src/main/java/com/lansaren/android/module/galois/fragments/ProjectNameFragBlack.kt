/*
 * Shows a rename screen for a local project. An EditText is filled from the shared project data
 * model, and the generate button sends the trimmed name to the capture model, which finishes the
 * activity once a rename result arrives with no exception. Both view models are built by
 * reflection and kept in the activity's ViewModelStore rather than the fragment's.
 * onViewModelAvailable wires the listeners and observers and registers a back callback that
 * removes this fragment by tag; onDestroyView unregisters that callback and forces portrait
 * orientation.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.ProjectDataModel

class ProjectNameFragBlack : BaseFragment() {
    override fun layoutRes(): Int {
        return R.layout.galois_layout_fragment_project_name
    }

    // Activity-scoped view model, created with the fragment's module scope and bound to the activity's store
    private val captureBaseVModel by ViewModelLazy(CaptureBaseVModel::class, { requireActivity().viewModelStore }, {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The model class must expose a public constructor taking ModuleScope and public
                // bindStore and bindCommonViewModel methods. Only InstantiationException and
                // IllegalAccessException are wrapped, so a missing constructor or method surfaces
                // as an unwrapped NoSuchMethodException.
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope())
                    // Binding runs after construction and before the model is returned, so the
                    // provider caches a fully bound instance under the activity store used for
                    // lookup.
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

    /**
     * Built by the same reflective factory as captureBaseVModel, but declared public.
     */
    val projectDataModel by ViewModelLazy(ProjectDataModel::class, { requireActivity().viewModelStore }, {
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // beginDelayedTransition on the content view animates, over 100 ms, the bounds changes of
        // the next layout pass caused by the new configuration.
        val transition: Transition = ChangeBounds()
        (contentView as ConstraintLayout).apply {
            transition.apply {
                duration = 100
                // Read when the configuration changes and written back at transition start, so the
                // description dialog keeps its shown or hidden state through the relayout.
                val visibility = findViewById<View>(R.id.layout_dialog).visibility
                addListener(object : Transition.TransitionListener {
                    override fun onTransitionEnd(transition: Transition?) {
                    }

                    override fun onTransitionStart(transition: Transition?) {
                        // The portrait drawables are set and the square image is hidden whatever
                        // the new orientation is.
                        findViewById<ImageView>(R.id.img_desc_content).setImageResource(R.drawable.cbase_ic_desc_content_port)
                        findViewById<ImageView>(R.id.img_desc_name).setImageResource(R.drawable.cbase_ic_desc_name_port)
                        findViewById<ImageView>(R.id.img_desc_square).visibility = View.GONE
                        findViewById<View>(R.id.layout_dialog).visibility = visibility

                    }

                    override fun onTransitionCancel(transition: Transition?) {
                    }

                    override fun onTransitionPause(transition: Transition?) {
                    }

                    override fun onTransitionResume(transition: Transition?) {
                    }
                })
            }
        }.also { TransitionManager.beginDelayedTransition(it, transition) }
    }

    /**
     * Lazy, so the callback added in onViewModelAvailable is the same instance removed in
     * onDestroyView; it starts enabled.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The removal is skipped once the manager is destroyed. commitAllowingStateLoss
                // lets it run even after state was saved. If no fragment was added under this
                // exact tag, nothing is removed.
                if (!requireActivity().supportFragmentManager.isDestroyed) {
                    requireActivity().supportFragmentManager.apply {
                        findFragmentByTag("ProjectNameFragBlack")?.run {
                            beginTransaction().remove(this).commitAllowingStateLoss()
                        }
                    }
                }

            }
        }
    }

    override fun onDestroyView() {
        // addCallback is keyed to the fragment's lifecycle, not the view's, so the callback is
        // removed here; otherwise a recreated view would register it a second time.
        backPressedCallback.remove()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onDestroyView()
    }

    override fun onViewModelAvailable(view: View) {
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        val etName = findViewById<EditText>(R.id.et_name)
        val deleteView = findViewById<ImageView>(R.id.iv_delete)
        // Tapping the background hides the delete icon, drops focus from the field and closes the
        // keyboard.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                deleteView.visibility = View.GONE
                etName.clearFocus()
                hideSoftInput(v)
            }

        })
        findViewById<View>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Goes through the back dispatcher, so backPressedCallback handles it and removes
                // this fragment.
                requireActivity().onBackPressed()
            }


        })
        // The 100 ms delay gives the view time to attach before focus is requested. With existing
        // text such as "Demo", the caret moves to index 4, after the last character.
        requireActivity().window.decorView.postDelayed({
            etName.requestFocus()
            if (etName.text.isNotEmpty()) {
                etName.setSelection(etName.text.length)
            }
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
                etName,
                0
            )
        }, 100)
        val btGenerate = findViewById<View>(R.id.tv_generate)
        // The button stays disabled and dimmed to 0.3 alpha until the field holds non-blank text
        // or the project model arrives.
        btGenerate.isEnabled = false
        btGenerate.alpha = 0.3f
        btGenerate.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The name is trimmed, so "  My scan " is sent as "My scan". The button is only
                // enabled for non-blank text, so the trimmed name is not empty.
                captureBaseVModel.renameLocalProject(etName.text.toString().trim())
            }

        })
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input such as "   " counts as blank. It disables the button and
                // hides the delete icon.
                if (s.isNullOrBlank()) {
                    btGenerate.isEnabled = false
                    btGenerate.alpha = 0.3f
                    deleteView.visibility = View.GONE
                } else {
                    btGenerate.isEnabled = true
                    btGenerate.alpha = 1f
                    deleteView.visibility = View.VISIBLE
                }

            }

        })
        // Gaining focus shows the delete icon when there is text. Losing focus does not hide it;
        // the background click does that.
        etName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && etName.text.toString().isNotEmpty()) {
                deleteView.visibility = View.VISIBLE
            }
        }
        findViewById<View>(R.id.iv_delete).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Clearing the text fires afterTextChanged, which disables the button and hides
                // the delete icon.
                etName.setText("")
            }
        })
        findViewById<View>(R.id.iv_desc).apply {
            visibility = View.VISIBLE
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    findViewById<View>(R.id.layout_dialog).visibility = View.VISIBLE
                    etName.clearFocus()
                    hideSoftInput(v)
                }
            })
        }
        findViewById<View>(R.id.tv_know).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewById<View>(R.id.layout_dialog).visibility = View.GONE
            }
        })
        // The button is enabled first, but setText then fires afterTextChanged. A blank
        // projectName therefore leaves the button disabled again.
        projectDataModel.projectModelLive.observe(this) {
            btGenerate.isEnabled = true
            btGenerate.alpha = 1f
            etName.setText(it.projectName)
        }
        // The activity finishes only when rsException is null. On an error the screen stays open
        // and nothing else reacts.
        captureBaseVModel.renameLocalVrLiveData.observe(this) {
            if (it.rsException == null) {
                requireActivity().finish()
            }
        }

    }

    /**
     * This does nothing when the fragment has no context. Otherwise it closes the keyboard for the
     * window of the tapped view.
     */
    private fun hideSoftInput(v: View) {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
            v.windowToken,
            0
        )
    }
}
