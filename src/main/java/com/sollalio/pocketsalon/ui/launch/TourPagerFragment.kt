package com.sollalio.pocketsalon.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sollalio.pocketsalon.R

private const val ARG_IMAGE = "image"
private const val ARG_TEXT = "text"

/**
 * A simple [Fragment] subclass.
 * Use the [TourPagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TourPagerFragment : Fragment() {
    /**
     * These stay null when the fragment has no arguments, and then the matching view is left
     * unset.
     */
    private var image: Int? = null
    private var text: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 when the key is absent from the arguments.
            image = it.getInt(ARG_IMAGE)
            text = it.getInt(ARG_TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tour_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        image?.let {
            requireView().findViewById<ImageView>(R.id.imageView).setImageResource(it)
        }

        text?.let {
            requireView().findViewById<TextView>(R.id.textView).text = getText(it)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment TourPagerFragment.
         */
        fun newInstance(image: Int, text: Int) =
            TourPagerFragment().apply {
                // Values go in arguments rather than fields so the system can restore them when it
                // recreates the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_IMAGE, image)
                    putInt(ARG_TEXT, text)
                }
            }
    }
}
