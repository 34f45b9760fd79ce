/*
 * A fragment for editing one text value. It takes a string-resource title id and the starting text
 * from its arguments and shows both. Every edit is copied into the view model's state-flow-backed
 * text, and a coroutine collecting that flow turns the store button on or off. Storing sends the
 * text and title id back as a fragment result and closes the screen. Listeners are attached before
 * init calls setText, so the starting text also passes through the watcher into vm.text.
 */
package com.obtetec.gettaxi.rent.regular

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.databinding.FragmentRentalRegularEditTextBinding
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.StateFlowDelegate
import com.obtetec.util.binding
import com.obtetec.util.finish
import com.obtetec.util.getStateFlow
import com.obtetec.util.setResult
import kotlinx.coroutines.Job
import kotlin.reflect.jvm.isAccessible

class RegularEditTextFragment : BaseRentFragment() {

    /**
     * Carries a title id and text into the fragment and back out as the caller's result.
     */
    object Contract : FragmentResultContract<Pair<Int, String>, Pair<Int, String>>() {
        override fun parseRequest(input: Pair<Int, String>): Bundle {
            // The "title" and "text" keys here are the ones read by type and preText.
            return bundleOf("title" to input.first, "text" to input.second)
        }

        override fun parseResult(bundle: Bundle?): Pair<Int, String> {
            val title = bundle?.getInt("title") ?: 0
            // The result text uses the "edit_text" key written by the store click. A missing
            // bundle gives 0 and an empty string.
            val text = bundle?.getString("edit_text") ?: ""
            return title to text
        }
    }

    val binding by binding<FragmentRentalRegularEditTextBinding>()
    /**
     * Falls back to 0 when the argument is absent or not an Int.
     */
    private val type: Int get() = requireArguments().getSerializable("title") as? Int ?: 0
    private val preText: String get() = requireArguments().getString("text") ?: ""

    override val showBottomBar: Boolean? = true

    val vm: VM by viewModels()

    class VM : ViewModel() {
        var text: String? by StateFlowDelegate<String?>(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        init()
        setAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    private fun setListener() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        binding.edittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable?) {
                // A null Editable is stored as an empty string, not null.
                vm.text = text?.toString().orEmpty()
            }
        })
        binding.btnStore.setOnClickListener {
            // The keys match Contract.parseResult, so the caller gets back the same title id it
            // sent.
            setResult(bundleOf("edit_text" to vm.text, "title" to type))
            finish()
        }
    }

    private fun init(): Job = binding.run {
        textTitle.text = "編輯" + getString(type)
        textTitleSmall.text = getString(type)
        edittext.setText(preText)
        initViewModel()
    }

    // Store is only enabled when the text is non-blank and differs from the initial value
    private fun initViewModel(): Job = vm.run {
        launchRepeat {
            ::text.apply { isAccessible = true }.getStateFlow().collect {
                binding.btnStore.isEnabled = !it.isNullOrBlank() && it != preText
            }
        }
    }

    private fun setAdapter() {

    }

}
