/*
 * A bottom-sheet picker dialog that lists SimpleCell rows, remembers one selected cell and reports
 * clicks and confirmation through PickerDialogFragmentInterface. onCreateDialog inflates
 * picker_dialog_view, expands the sheet, then renderView fills the title, icon, optional header
 * and confirm button from overridable hooks before adding the stored cells to the recycler view.
 * Cells can be added before or after the dialog is built: they are always kept in cells, and reach
 * the recycler once it exists. Each cell passes through prepareCell, so a whole-cell click selects
 * it, and confirm then sends that cell or a plain confirm before dismissing.
 */
package com.weltario.weltario.main.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.notifyAllItemChage
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

open class PickerDialogFragment : BottomSheetDialogFragment() {



    /**
     * Built lazily on first use; subscriptions bound through it are disposed at ON_DESTROY.
     */
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from (
            this, Lifecycle.Event.ON_DESTROY
        )
    }



    /**
     * Assigned only in renderView, so use before onCreateDialog throws; addCells and
     * notifiyAllCellsChanged check isInitialized, but getcells and removeSelected do not.
     */
    protected lateinit var recyclerView: SimpleRecyclerView
    /**
     * Third title fallback, read only when getTitle and getTitleResourceId both return null.
     */
    var titleResourceID : Int? = null
    /**
     * Last clicked cell; while null, confirm calls onConfrimClick instead of onItemConfirm.
     */
    private var selectedCell: SimpleCell<*,*>?=null
    @JvmField
    var pickerDialogFragmentInterface : PickerDialogFragmentInterface? = null
    fun setPickerDialogFragmentInterface(i: PickerDialogFragmentInterface?) { pickerDialogFragmentInterface = i }

    /**
     * Every cell ever added, so cells added before the dialog exists are inserted at position 0 by
     * renderView.
     */
    protected val cells = mutableListOf<SimpleCell<*,*>>()


    /**
     * On confirm exactly one of onItemConfirm (a cell is selected) or onConfrimClick (none
     * selected) is called; onCellClick fires on every tap.
     */
    interface PickerDialogFragmentInterface{
       fun onCellClick(pickerDialogFragment:PickerDialogFragment,cell:SimpleCell<*,*>)
       fun onConfrimClick()
       fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell:SimpleCell<*,*>)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?):Dialog {

        val dialog= super.onCreateDialog(savedInstanceState)

        val v1 = LayoutInflater.from(context).inflate(R.layout.picker_dialog_view,null)

        dialog.setContentView(v1)


        // The code relies on the content view's parent being the sheet container, since
        // BottomSheetBehavior is taken from it.
        val parent = v1.parent as View

        parent.setBackgroundResource(R.color.Transparent)
        val behavior = BottomSheetBehavior.from(parent)
        // Peek at full screen height so the sheet opens fully expanded
        behavior.peekHeight = (context!!.resources.displayMetrics.heightPixels )
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        renderView(v1)
        // Runs after renderView, so subclasses see the title, header and recycler already filled.
        onViewRendered(v1)
        onDialogCreated()
        return dialog
    }

    protected open fun onViewRendered(v: View) {

    }

    protected open fun onDialogCreated(){

    }







    protected open fun getTitleIconHeightDp():Int{
        return 40
    }


    protected open fun getTitleIconWidthDP():Int{
        return 40
    }

    protected open fun getTitleIconResId():Int? {
        return null

    }
    protected open fun getConfirmText():String?{
        return null
    }
    protected open fun getTitleResourceId():Int? {
        return null
    }
    protected open fun getTitle():String? {
        return null
    }
    /**
     * Returning false hides the confirm button, though getConfirmText can still set its text.
     */
    protected open fun needConfirmButton(): Boolean {
        return true
    }
    protected open fun getHeaderLayoutID():Int? {

        return null
    }


    private fun renderView(v: View) {
        val titleIcon = v.findViewById<ImageView>(R.id.picker_fragment_title_title_icon)
        val title = v.findViewById<TextView>(R.id.picker_fragment_title_title)
        title.visibility = View.VISIBLE

        // Replaces whatever header_container held with the hook's layout, attached as its child.
        if(getHeaderLayoutID() != null){
            v.findViewById<ConstraintLayout>(R.id.header_container).removeAllViews()

            LayoutInflater.from(context).inflate(
                getHeaderLayoutID()!!,
                v.findViewById<ConstraintLayout>(R.id.header_container), true
            )

        }


        // Precedence is getTitle, then getTitleResourceId, then titleResourceID; if all are null
        // the layout's text stays.
        if(getTitle() != null){
            title.text = getTitle()
        }else{
            if (getTitleResourceId() != null) {
                title.setText(getTitleResourceId()!!)
            } else {
                if (titleResourceID != null) {
                    title.setText(titleResourceID!!)
                }
            }
        }



        // The dp sizes are converted to pixels; the defaults give a 40 by 40 dp icon.
        if (getTitleIconResId() != null) {
            titleIcon.setImageResource(getTitleIconResId()!!)
            val layoutParams = titleIcon.layoutParams
            layoutParams.width = Util.convertDPtoPX(getTitleIconWidthDP(), v.context)
            layoutParams.height = Util.convertDPtoPX(getTitleIconHeightDp(), v.context)
            titleIcon.visibility = View.VISIBLE
        } else {
            titleIcon.visibility = View.GONE
        }


        if(!needConfirmButton()){
            val button = v.findViewById<Button>(R.id.confirm)
            button.visibility = View.GONE
        }
        if(getConfirmText() != null){
            val button = v.findViewById<Button>(R.id.confirm)
            button.text = getConfirmText()
        }



        // Only dismisses; no interface callback fires.
        v.findViewById<Button>(R.id.other_itinerary_button).setOnClickListener{
            dismiss()
        }


        recyclerView = v.findViewById(R.id.recycler_view)

        addCellInternal(recyclerView, cells,0)

        v.findViewById<Button>(R.id.confirm).setOnClickListener{
            handleConfirmClick()
        }


    }

    /**
     * The listener is told before selectedCell changes, then every row is rebound.
     */
    protected open fun handelCellOnclick(cell: SimpleCell<*,*>){
        pickerDialogFragmentInterface?.onCellClick(this,cell)
        this.selectedCell = cell
        recyclerView.notifyAllItemChage()
    }

    /**
     * selectedCell is not cleared here; the dialog is dismissed in both branches.
     */
    protected open fun handleConfirmClick(){

        val cell = selectedCell
        if(cell != null){
            pickerDialogFragmentInterface?.onItemConfirm(this, cell)
        }else{
            pickerDialogFragmentInterface?.onConfrimClick()
        }
        dismiss()
    }

    /**
     * Default arguments are evaluated before the body, so pos comes from the list as it was before
     * this call's cells are added; with three cells already held, pos defaults to 3.
     */
    fun addCells(cells: List<SimpleCell<*,*>>, pos: Int = this.cells.size){
        // Example: before creation, addCells(a) then addCells(b) stores [a, b], and renderView
        // later inserts both at 0 in that order.
        this.cells.addAll(cells)
        if(this::recyclerView.isInitialized){
            addCellInternal(recyclerView,cells,pos)
        }
    }


    /**
     * Returns the recycler's own list under an unchecked cast, so the dialog must already be
     * created.
     */
    fun getcells(): MutableList<SimpleCell<Any, SimpleViewHolder>> {

       return recyclerView.allCells as MutableList<SimpleCell<Any, SimpleViewHolder>>
    }



    fun notifiyAllCellsChanged(){
        if(this::recyclerView.isInitialized){
           recyclerView.notifyAllItemChage()
        }
    }



    private fun addCellInternal( recyclerView: SimpleRecyclerView,cells: List<SimpleCell<*,*>>,pos : Int){
        val preparedCells = cells.map{prepareCell(it)}
        recyclerView.addCells(pos, preparedCells)
    }


    /**
     * Attaches the click listener and returns the same instance; cell!! assumes the library never
     * passes null.
     */
    protected fun prepareCell(cell: SimpleCell<*,*>):SimpleCell<*,*>{

        cell.setOnWholeCellClickListener(object : SimpleCell.OnWholeCellClickListener{
            override fun onWholeCellClick(cell: SimpleCell<Any, SimpleViewHolder>?) {
                handelCellOnclick(cell!!)
            }

        })


        return cell
    }

    /**
     * After this, the next confirm calls onConfrimClick.
     */
    protected fun removeSelected(){
        this.selectedCell = null
        recyclerView.notifyAllItemChage()
    }
    /**
     * The tag is the runtime class's simple name, so each subclass gets its own tag.
     */
    fun show(supporFragmentManager:FragmentManager){
        this.show(supporFragmentManager, javaClass.simpleName)
    }

}
