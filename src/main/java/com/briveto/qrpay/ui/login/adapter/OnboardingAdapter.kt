/*
 * Supplies four fixed onboarding pages to a RecyclerView. Each page's image resource, title and
 * description are read once, when the adapter is built. Each bind pushes those values into one
 * shared item layout. Views are inflated from item_onboarding and wrapped in UniversalViewHolder,
 * and each bind looks up its child views by id rather than keeping them in the holder.
 */
package com.briveto.qrpay.ui.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.views.UniversalViewHolder

class OnboardingAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    data class OnboardingItem(
        @DrawableRes val imageId: Int,
        val title: String,
        val description: String
    )

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * The titles and descriptions are read from the context when the adapter is built, so they use
     * the locale active at that moment. List order is page order. OnboardingFragment adds one tab
     * per page, so a change to this list's length must be matched there.
     */
    private var items = listOf(
        OnboardingItem(
            imageId = R.drawable.onboarding1,
            title = context.getString(R.string.onboarding_title_1),
            description = context.getString(R.string.onboarding_description_1)
        ),
        OnboardingItem(
            imageId = R.drawable.onboarding2,
            title = context.getString(R.string.onboarding_title_2),
            description = context.getString(R.string.onboarding_description_2)
        ),
        OnboardingItem(
            imageId = R.drawable.onboarding3,
            title = context.getString(R.string.onboarding_title_3),
            description = context.getString(R.string.onboarding_description_3)
        ),
        OnboardingItem(
            imageId = R.drawable.onboarding4,
            title = context.getString(R.string.onboarding_title_4),
            description = context.getString(R.string.onboarding_description_4)
        ),
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * Passing parent lets the layout's params resolve, and attachToRoot is false because
         * RecyclerView attaches item views itself.
         */
        val view = layoutInflater.inflate(R.layout.item_onboarding, parent, false)
        return UniversalViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position runs from 0 to 3, following getItemCount.
        val item = items[position]
        holder.itemView.apply {
            // Glide loads the drawable by resource id into the image view, and its request is tied
            // to the adapter's context.
            Glide.with(context).load(item.imageId).into(findViewById<AppCompatImageView>(R.id.onboardingImage))
            findViewById<AppCompatTextView>(R.id.onboardingTitle).text = item.title
            findViewById<AppCompatTextView>(R.id.onboardingDescription).text = item.description
        }
    }

}
