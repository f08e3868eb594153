/*
 * Lets the user reorder cards and move them between two lists: a draggable shown list in the
 * bottom recycler and a not-added list in the top one. Both lists arrive as string-list intent
 * extras, are stored in EditCardViewModel, and seed two lazily built adapters. Tapping an item's
 * child view moves it to the other list and marks the screen edited, as does finishing a drag. The
 * right title action returns both lists as RESULT_OK extras, while back and the left action
 * finish, asking for confirmation only when edited.
 */
package com.ralvalia.groot.main.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.main.base.BaseMainActivity
import com.ralvalia.groot.main.ui.adapter.NotAddAdapter
import com.ralvalia.groot.main.ui.adapter.ShowAddAdapter
import com.ralvalia.groot.main.ui.databinding.MainEditCardBinding
import com.ralvalia.groot.main.ui.fragment.DataFragment
import com.ralvalia.groot.main.ui.viewmodel.EditCardViewModel
import com.ralvalia.lib.common.EventObserver

class EditCardActivity : BaseMainActivity() {

    /**
     * Holds the two card lists, the edited flag and the show-add toggle that the adapters, title
     * actions and exit check read.
     */
    val viewModel: EditCardViewModel by viewModels()

    /**
     * Built on first access from whatever cardList holds at that moment, so it must not be touched
     * before initView stores the intent data; with no value yet it stays null and the bottom
     * recycler gets no adapter.
     */
    private val showAdapter by lazy { viewModel.cardList.value?.peekContent()?.let { ShowAddAdapter(it) } }

    /**
     * Same lazy rule as showAdapter, but seeded from selectedList.
     */
    private val notAddAdapter by lazy { viewModel.selectedList.value?.peekContent()?.let { NotAddAdapter(it) } }

    private lateinit var mBinding: MainEditCardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = MainEditCardBinding.inflate(layoutInflater, null, false).also { it.bindViewModel(viewModel) }
        mBinding.setLifecycleOwner(this)
        mBinding.executePendingBindings()
        setContentView(mBinding.root)
    }

    /**
     * Back goes through the same edit check as the left title action.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun initView() {
        // A missing extra or a value of another type gives null, and that list is then left unset.
        val showData: ArrayList<String>? = intent.extras?.get(DataFragment.KEY_SORT_CARD) as? ArrayList<String>
        val addData: ArrayList<String>? = intent.extras?.get(DataFragment.KEY_SORT_NOT_ADD) as? ArrayList<String>
        // Example: shown [A, B, C] with not-added [B] first stores [A, B, C], then the pass below
        // replaces it with [A, C], so no card sits in both lists.
        showData?.let { viewModel.setCardList(it) }
        addData?.let { viewModel.setSelectedList(it) }
        // Filters the shown list by every not-added card in a single pass
        addData?.also { list ->
            showData?.apply {
                // filter returns a new list; that list is the one left in the view model.
                filter { it !in list }
                    .also { nList -> viewModel.setCardList(nList) }
            }
        }
        mBinding.titleBar.setTitle(getString(R.string.U0))
            .setRightText(getString(R.string.T0))
            .setOnRightClickListener {
                // With no event yet the toggle counts as true, so the first tap sets it to false.
                val showAdd = viewModel.showAddEvent.value?.peekContent() ?: true
                viewModel.setShowAddEvent(!showAdd)

                val result = Intent()
                // Adapter data reflects drags and moves; the view-model list is used only when the
                // adapter was never built.
                val dataList = showAdapter?.data ?: viewModel.cardList.value?.peekContent()
                val list = notAddAdapter?.data ?: viewModel.selectedList.value?.peekContent()
                result.putExtra(RESULT_TO_DATA, dataList as? ArrayList<String>)
                result.putExtra(RESULT_TO_NOT_ADD_DATA, list as? ArrayList<String>)
                setResult(RESULT_OK, result)
                finish()
            }
            .setLeftClickListener {
                confirmExit()
            }

        mBinding.recyclerBottom.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@EditCardActivity)
        // Drag support is attached to the bottom list only; the top list gets no touch helper.
        val callback = ItemDragAndSwipeCallback(showAdapter)
        val touchHelper = ItemTouchHelper(callback).apply { attachToRecyclerView(mBinding.recyclerBottom) }
        showAdapter?.enableDragItem(touchHelper, R.id.g, true)
        showAdapter?.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {

            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

            }

            // Only a finished drag marks the screen edited; moving and starting a drag change
            // nothing.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                viewModel.setEdited(true)
            }
        })
        mBinding.recyclerBottom.adapter = this@EditCardActivity.showAdapter

        mBinding.recyclerTop.layoutManager = LinearLayoutManager(this@EditCardActivity)
        mBinding.recyclerTop.adapter = notAddAdapter

        observeData()
    }


    override fun initData() {
        // Moves the tapped card to the not-added list: it is appended to the view model's list,
        // the top adapter is reset to that list, then the item is removed from the bottom adapter.
        // The append happens only when the stored list is a MutableList.
        showAdapter?.setOnItemChildClickListener { adapter, _, pos ->
            (adapter.data[pos] as? String)?.let {
                (viewModel.selectedList.value?.peekContent() as? MutableList<String>)?.add(it)
                notAddAdapter?.setNewData(viewModel.selectedList.value?.peekContent())
            }
            adapter.remove(pos)
            viewModel.setEdited(true)
        }

        // Reverse move: the card is appended to cardList, the bottom adapter is reset to it, and
        // the item leaves the top adapter.
        notAddAdapter?.setOnItemChildClickListener { adapter, _, pos ->
            (adapter.data[pos] as? String)?.let {
                (viewModel.cardList.value?.peekContent() as? MutableList<String>)?.add(it)
                showAdapter?.setNewData(viewModel.cardList.value?.peekContent())
            }
            adapter.remove(pos)
            viewModel.setEdited(true)
        }
    }

    private fun confirmExit() {
        // A null edited value counts as unedited, so the activity finishes at once.
        if (viewModel.edited.value == true) {
            ConfirmDialog.Builder()
                .setContent(getString(R.string.c))
                .setCancel(getString(R.string.a)) { }
                .setConfirm(getString(R.string.b)) { finish() }
                .build()
                .show(supportFragmentManager, "confirmDialog")
        } else {
            finish()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeData() {
        viewModel.cardList.observe(this@EditCardActivity, EventObserver {
        })

        viewModel.selectedList.observe(this@EditCardActivity, EventObserver {
        })

        // The toggle changes how every shown row draws, so the whole list is redrawn.
        viewModel.showAddEvent.observe(this@EditCardActivity, EventObserver {
            showAdapter?.setShowAdd(it)
            showAdapter?.notifyDataSetChanged()
        })
    }

    companion object {
        /**
         * Result extra keys; the caller must read both lists under these names.
         */
        const val RESULT_TO_DATA = "result_to_data"
        const val RESULT_TO_NOT_ADD_DATA = "result_to_not_add_data"
    }
}
