/*
 * Shows one product passed in the arguments under the key "product" in a fixed-size dialog with a
 * transparent background. It lets the user pick a quantity and a comment, then adds that product
 * to the order. State is shared through a SharedViewModel. That model is taken from the
 * ViewModelStore of the nearest ECommerceFragment ancestor, so the dialog and that fragment read
 * and write the same instance. onViewCreated first sets the localized labels and the click
 * listeners, then stores the product as viewedProduct and fills in the views. The Add button reads
 * viewedProduct back, so the two steps are linked through the shared model.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelStoreOwner
import com.bumptech.glide.Glide
import com.bradabex.viggoandroidtvlauncher.Extentions.getParentFragmentByClass
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.view.CounterView
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel

class ProductDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "ProductDialog"
    }

    /**
     * It is resolved lazily on first access, in onViewCreated or a click handler, when the
     * fragment is already attached under its ECommerceFragment parent.
     */
    private val parentViewModel: SharedViewModel by lazy { getKoin().getViewModel<SharedViewModel>(getParentFragmentByClass(ECommerceFragment::class.java) as ViewModelStoreOwner) }

    override fun onStart() {
        super.onStart()
        // Window layout sizes are in pixels, and the dialog window is available by onStart. The !!
        // operators throw if either the dialog or its window is null.
        val window = dialog!!.window
        val attributes = window!!.attributes
        attributes.width = 1400
        attributes.height = 800
        dialog?.window?.attributes = attributes
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_product, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fillInViews()

        setOnClickListeners()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // If the argument is missing, the views keep their layout defaults and viewedProduct keeps
        // any value an earlier dialog stored.
        val product = arguments?.getParcelable<ProviderProduct>("product")

        product?.let {
            parentViewModel.viewedProduct = it

            requireView().findViewById<TextView>(R.id.tv_name).text = it.name
            requireView().findViewById<TextView>(R.id.tv_product_description).text =
                it.description
            val price = it.price
            // The price is divided by 100 and printed with two decimals, so a price of 1250 with
            // symbol "$" shows "12.50 $". String.format uses the default locale, so the separator
            // may be a comma.
            val priceInDollars = String.format("%.2f", price / 100F) + " " + it.currency.symbol
            requireView().findViewById<TextView>(R.id.tv_sub_total).text = priceInDollars
            Glide.with(requireContext())
                .load(it.imageUrl)
                .into(requireView().findViewById<ImageView>(R.id.iv_product_image))
        }
    }

    private fun setOnClickListeners() {
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        // The counter value and comment are read when the button is clicked. If viewedProduct is
        // null nothing is added, but the dialog is still dismissed.
        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener {
            val viewedProduct = parentViewModel.viewedProduct
            val productWithProps = viewedProduct?.copy(
                quantity = requireView().findViewById<CounterView>(R.id.cv_counter).value,
                comment = requireView().findViewById<EditText>(R.id.et_requirement).text.toString()
            )

            productWithProps?.let {
                parentViewModel.addProductToOrder(product = it)
            }

            dismiss()
        }
    }

    private fun keyboardDisplay(flag: Int) {
        val inputMethodManager = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(flag, 0)
    }
    /**
     * Each label is passed as a resource string, together with the context, to StringManager,
     * which returns the text that is shown.
     */
    private fun fillInViews() {
        requireView().findViewById<EditText>(R.id.et_requirement).hint = StringManager.getLocalizedValue(resources.getString(R.string.special_requirement), requireContext())
        requireView().findViewById<Button>(R.id.btn_cancel).text = StringManager.getLocalizedValue(resources.getString(R.string.cancel), requireContext())
        requireView().findViewById<Button>(R.id.btn_add).text = StringManager.getLocalizedValue(resources.getString(R.string.add), requireContext())
    }
}
