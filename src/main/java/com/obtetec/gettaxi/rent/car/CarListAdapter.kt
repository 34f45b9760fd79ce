/*
 * Fills rental car list rows. Each row gets its own tag and photo adapters, plus the name,
 * company, daily price and a favorite heart. Tapping the photo strip or the row opens the order
 * screen with the car id and this adapter's itineraryDate. A favorite tap flips car.isFavorite and
 * the icon at once. It then either hands off to onFavoriteClickListener, whose callback undoes the
 * change on failure, or, with no listener set, stores the customer's edited favorite list and sends
 * it through CarRentalSDK.
 */
package com.obtetec.gettaxi.rent.car

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearSnapHelper
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.example.myapplication.CarRentalSDK
import com.example.myapplication.models.car.CarDetail
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.ItemRentalCarBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.util.ClickableRecyclerView
import com.obtetec.util.RecyclerViewCircleIndicatorDecoration
import com.obtetec.util.ViewBindingListAdapter
import com.obtetec.util.getContext
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

//顯示車輛列表頁面recyclerview用adapter 該adapter用在recyclerview.adapter
class CarListAdapter(var type: String,var itineraryDate: RentalItineraryDate?) :
    ViewBindingListAdapter<CarDetail,ItemRentalCarBinding>() {


    /**
     * When this is set, it takes over the favorite update completely, and the SDK fallback below
     * is skipped.
     */
    var onFavoriteClickListener : OnFavoriteClickListener? = null
    @Suppress("UNCHECKED_CAST")
    override fun getItemBinding(parent: ViewGroup): ItemRentalCarBinding {
        val type = ItemRentalCarBinding::class.java
        return type.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )(null, LayoutInflater.from(parent.context), parent, false) as ItemRentalCarBinding
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindItemViewHolder(binding: ItemRentalCarBinding, position: Int) {
        val car = getItem(position)

        //產生且設置車輛標籤adapter 及資料
        CarTagsAdapter().run {
        // A fresh adapter is made on every bind, so tags from a recycled row never linger.
        submitList(car.carTags)
            binding.recyclerTags.adapter = this
        }

        //產生且設置車輛圖像adapter
        CarListPicturesAdapter().run {
            submitList(car.photo)
            binding.recyclerCarPictures.adapter = this
        }
        if (binding.recyclerCarPictures.itemDecorationCount == 0) {
            binding.recyclerCarPictures.addItemDecoration(RecyclerViewCircleIndicatorDecoration())
        }
        binding.textWishCar.text = car.carName
        binding.textWishCarStars.visibility = View.GONE

        binding.textCarOwner.text = car.rentalCompanyName

        //依是否為"我的最愛"設置圖示
        binding.btnFavorite.background = ResourceUtils.getDrawable(if(car.isFavorite) R.drawable.ic_rental_wish_love_red else R.drawable.ic_rental_wish_love)

        //設置"每日價格"
        binding.textWishCarTotalPrice.text =
            StringUtils.getString(R.string.rental_price)
                ?.replace(
                    "@num",
                    car.carPrice.toString(),
                    false
                )

        //設置圖片滾動
        LinearSnapHelper().apply {
            // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
            // OnFlingListener, so a recycled row that was snapped before is left as it is.
            if (binding.recyclerCarPictures.onFlingListener == null) {
                attachToRecyclerView(binding.recyclerCarPictures)
            }
        }

        // The photo strip and the row both navigate with this same bundle, taken from the car
        // bound at this moment.
        val bundle = bundleOf("CarId" to car.carId,"itineraryDate" to itineraryDate)

        binding.recyclerCarPictures.setOnItemClickListener(object:ClickableRecyclerView.OnItemClickListener{
            override fun onClick(view: View?, position: Int, type: Int) {
                 Navigation.findNavController(binding.recyclerCarPictures).navigate(R.id.action_to_orderFragment,bundle)
            }
        })

        binding.layoutCar.setOnClickListener {
            Navigation.findNavController(binding.layoutCar).navigate(R.id.action_to_orderFragment,bundle)
        }

        //我的最愛點擊事件/移除最愛點擊事件
        binding.layoutFavorite.setOnClickListener click@ {
            // The old state is captured before toggling, so the listener learns what changed and a
            // failed update can restore it exactly.
            val beforeFavorite = car.isFavorite

            car.isFavorite = !beforeFavorite
            binding.btnFavorite.background = ResourceUtils.getDrawable(if(car.isFavorite) R.drawable.ic_rental_wish_love_red else R.drawable.ic_rental_wish_love)

            // The callback's Boolean reports success. On false, the flag and the icon go back to
            // beforeFavorite. return@click stops the SDK fallback from also running.
            onFavoriteClickListener?.let{
                it.onFavoriteClick(car,position,beforeFavorite){
                    if(!it){//如果更新最愛失敗,變回原樣.
                        car.isFavorite = beforeFavorite
                        binding.btnFavorite.background = ResourceUtils.getDrawable(if(beforeFavorite) R.drawable.ic_rental_wish_love_red else R.drawable.ic_rental_wish_love)
                    }
                }
                return@click
            }

            val customer = RentalGlobalVariable.customerInfo

            // A mutable copy of the customer's favorites. If customerInfo or stockFavorite is
            // null, this starts as an empty list, so the add below still takes effect.
            var stockFavorite = customer?.stockFavorite?.toMutableList() ?: mutableListOf()


            if(!beforeFavorite){
                // The contains check keeps a car id from being added twice when it is already
                // stored.
                if(!(stockFavorite?: mutableListOf()).contains(car.carId)){
                    stockFavorite?.add(car.carId)
                }
            }else{
                stockFavorite?.remove(car.carId)
            }
            // The edited list is kept as the customer's, so the next favorite tap starts from it.
            RentalGlobalVariable.customerInfo = customer?.copy(stockFavorite = stockFavorite)

            @Suppress("INACCESSIBLE_TYPE")
            val application = (binding.getContext().applicationContext as TaxiApp)
            // The token comes from the application context cast to TaxiApp. The !! below throws
            // inside the coroutine if it is null.
            val accessToken = application.rentAccessToken

            MainScope().launch {
                // A null or empty list is sent as listOf(), so clearing the last favorite still
                // reaches the service.
                if(!stockFavorite.isNullOrEmpty()){
                    CarRentalSDK.passengerService.updateFavorites(stockFavorite,accessToken!!)
                }else{
                    CarRentalSDK.passengerService.updateFavorites(listOf(),accessToken!!)
                }

            }
        }
    }

}
