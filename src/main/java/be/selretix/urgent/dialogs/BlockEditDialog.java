/*
 * Edit variant of the block dialog. It adds a visible delete button whose click opens a
 * DeleteAvailabilityDialog as a child of this dialog. Saving reports the block through
 * onBlockEdited, and deleteBlock dismisses the dialog and reports onBlockDeleted. Both go to the
 * parent fragment, which must implement OnBlockEdited.
 */
package be.selretix.urgent.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Block;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

public class BlockEditDialog extends BlockSetDialog implements View.OnClickListener {

    private OnBlockEdited mBlockEditedInterface;

    /**
     * The arguments carry both blocks, and onCreate reads the edited one back under "keyBlock".
     */
    public static BlockEditDialog getInstance(Block block, Block otherBlock) {
        BlockEditDialog dlg = new BlockEditDialog();
        dlg.setArguments(BlockSetDialog.makeArgumentsBundle(block, otherBlock));
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A wrong parent fails early with a message naming the required interface.
            mBlockEditedInterface = (OnBlockEdited) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnBlockEdited");
        }
        mBlock = (Block) getArguments().getSerializable("keyBlock");
    }

    @Override
    public void onClick(View v) {
        DeleteAvailabilityDialog dialog = new DeleteAvailabilityDialog();
        // Shown through the child fragment manager, so this dialog hosts the delete confirmation.
        dialog.show(getChildFragmentManager(), null);
    }

    @Override
    protected View getViewForContainer(ViewGroup containerView, LayoutInflater inflater) {
        View v = super.getViewForContainer(containerView, inflater);
        TextView button = (TextView) v.findViewById(R.id.button);
        // This subclass is where the delete button is made visible and given its typeface, and its
        // clicks go to onClick.
        button.setVisibility(View.VISIBLE);
        button.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        button.setOnClickListener(this);
        return v;
    }

    @Override
    public void trackScreen() {
        WebtrendsUtils.trackScreenView("Advertiser Availability Edit");
    }

    public void deleteBlock() {
        // Dismisses before notifying, so the parent receives the deletion after this dialog is
        // closed.
        getDialog().dismiss();
        mBlockEditedInterface.onBlockDeleted(mBlock);
    }

    @Override
    protected void onSaveClick() {
        // Passes the block held in mBlock to the parent fragment.
        mBlockEditedInterface.onBlockEdited(mBlock);
    }

    public interface OnBlockEdited {
        public void onBlockEdited(Block block);

        public void onBlockDeleted(Block block);
    }
}
