/*
 * Edits the look of one price-list item button: its size, background color and image. onCreateView
 * inflates the two grids and reads the button id from the arguments, and loadCenter creates the
 * back and confirm buttons. loadDefaults then calls initFields, which finds the PriceListItem,
 * builds small and normal preview buttons, seeds the confirm button's action bundle and fills the
 * allergen grid, before it adds color swatches. The selection callbacks repaint the previews,
 * write the choice into the confirm bundle and push the chosen style to MyCache, and editButton
 * applies the bundle to matching buttons and saves their screen. initFields dereferences
 * mConfirmButton, so loadCenter must have run before loadDefaults.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.AlergensEntity;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.AlergenAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.GalleryAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class EditPriceListItemFragment extends PexesoBaseFragment implements EditUIComponents {
    private PriceListItem mPriceListItem;
    /**
     * Stays 0 when the arguments lack the key; the -1 default only applies if the key holds
     * something other than an int.
     */
    private int mButtonId;
    private PexesoButton mConfirmButton;
    GridView mGrid;
    GridView mGrid2;
    /**
     * Points at whichever preview matches the selected size; paintButtons sets it, and color and
     * image changes are applied to it.
     */
    private PexesoButton mSmallButton, mNormalButton, mChosenButton;
    /**
     * Color carried over to the newly selected preview when the size switches, while the other
     * preview is painted BLUE_DARK.
     */
    private ColorPalette mLastChosenColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v1 = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup view = (ViewGroup) v1;
        // With attachToRoot true, inflate returns the root, so tmp is the same ViewGroup as view.
        ViewGroup tmp = (ViewGroup) inflater.inflate(R.layout.fragment_edit_screen_element, view, true);
        mGrid = (GridView) tmp.findViewById(R.id.image_grid);
        mGrid2 = (GridView) tmp.findViewById(R.id.image_grid2);
        mGrid.setAdapter(new GalleryAdapter(getPexesoActivity(), R.layout.item_gallery));
        getLeftPaneFragment().setVisible(false);
        int theme = PrefUtils.getTheme();
        // Theme 1 and any unlisted value fall through to the global background.
        switch (theme) {
            case 0:
                view.setBackgroundResource(android.R.color.white);
                break;
            case 2:
                view.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                view.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                view.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                view.setBackgroundResource(R.color.lady_background);
                break;
            default:
                view.setBackgroundResource(R.color.bg_global);
        }
        Bundle b = getArguments();
        // A missing arguments bundle is replaced by an empty one so containsKey can be called
        // safely.
        if(b == null)b = new Bundle();
        if(b.containsKey("button_id_in_edit"))
            mButtonId = b.getInt("button_id_in_edit", -1);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFields() {
        PexesoButtonProperties bp = AppStorage.ScreenConfigHandler.getButtonProperties(mButtonId);


        try {
            // The first lookup uses "item_id" from the button's action; a null bp throws here and
            // lands in the catch, which falls back to the activity's button properties.
            mPriceListItem = AppCache.PriceListItemHandler.getItem(bp.getAction().getInt("item_id"));
            // Fallbacks run in order: the describing property id in AppStorage, then the first
            // item listed for mButtonId.
            if(mPriceListItem == null) {
                if(bp == null) bp = PexesoActivity.getmButtonPropeties();
                mPriceListItem = AppStorage.PriceListItemHandler.getItem(bp.getDescribingPropertyId());
                if(mPriceListItem == null) {
                    List<PriceListItem> lis = AppStorage.PriceListItemHandler.getPriceItemsByProperties(mButtonId);
                    if(lis != null && !lis.isEmpty())
                        mPriceListItem = lis.get(0);
                }
            }
        } catch (Exception e) {
            if(bp == null) bp = PexesoActivity.getmButtonPropeties();
            mPriceListItem = AppStorage.PriceListItemHandler.getItem(bp.getDescribingPropertyId());
            if(mPriceListItem == null) {
                List<PriceListItem> lis = AppStorage.PriceListItemHandler.getPriceItemsByProperties(mButtonId);
                if(lis != null && !lis.isEmpty())
                    mPriceListItem = lis.get(0);
            }
        }

        // With no item found, the left pane is shown and the screen is left; loadDefaults checks
        // mPriceListItem for this case.
        if(mPriceListItem == null) {
            PexesoActivity.getMat();
            new LeftPaneFragment().setVisible(true);
            onBackPressed();
            return;
        }

        // The small preview sits at x-10 and the normal one at x-6 on the same row; a
        // price-on-demand item shows an empty price on both.
        Point pos1 = new Point(CenterPanel.getCoords().x - 4 - 1 - 5, CenterPanel.getCoords().y);
        mSmallButton = PexesoButtonFactory.newItemButton(getPexesoActivity(), bp.getBackgroundColorRAW(), bp.getImage(), bp.getText(),
                mPriceListItem.isPriceOnDemand()? "" : BillingUtils.convert(mPriceListItem.getPrice()), pos1, PexesoButton.getButtonSizeSmall(), ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_SMALL));
        Point pos = new Point(CenterPanel.getCoords().x - 5 - 1, CenterPanel.getCoords().y);
        mNormalButton = PexesoButtonFactory.newItemButton(getPexesoActivity(), bp.getBackgroundColorRAW(), bp.getImage(), bp.getText(),
                !mPriceListItem.isPriceOnDemand()? BillingUtils.convert(mPriceListItem.getPrice()) : "", pos, PexesoButton.getButtonSizeNormal(), ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_NORMAL));
        add(mSmallButton);
        add(mNormalButton);
        // Must be set before paintButtons, which paints the selected preview with this color.
        mLastChosenColor = bp.getBackgroundColorRAW();
        // Only an exact match with the normal size selects the normal preview; any other size
        // selects the small one.
        if (bp.getSize().equals(PexesoButton.getButtonSizeNormal())) {
            paintButtons(PexesoButton.DEFAULT_SIZE_NORMAL);
        } else {
            paintButtons(PexesoButton.DEFAULT_SIZE_SMALL);
        }
        // Seeds the confirm bundle with the current values under the keys editButton reads, so
        // confirming without changes keeps the same color, image and size.
        Action action = mConfirmButton.getStyle().getAction();
        action.addToBundle("id_of_button", mButtonId);
        action.addToBundle("color", bp.getBackgroundColorRAW().name());
        action.addToBundle("image", bp.getImage());
        // Here size_x is the stored width, while setSelectedSize later writes the size constant it
        // received.
        action.addToBundle("size_x", bp.getSize().x);

        List<String> sts = new ArrayList<>();

        // A null allergen JSON gives a null entity and so an empty label list; each true flag adds
        // one localized label in fixed order.
        AlergensEntity alergens = new Gson().fromJson(mPriceListItem.getAlergens(), AlergensEntity.class);
        if(alergens != null) {
            if (alergens.isLepek()) sts.add(App.getStr(R.string.lepek));
            if (alergens.isKorys()) sts.add(App.getStr(R.string.korysi));
            if (alergens.isVejce()) sts.add(App.getStr(R.string.vejce));
            if (alergens.isRyby()) sts.add(App.getStr(R.string.eggs));
            if (alergens.isArasidy()) sts.add(App.getStr(R.string.arasidy));
            if (alergens.isSoja()) sts.add(App.getStr(R.string.soja));
            if (alergens.isMleko()) sts.add(App.getStr(R.string.milk));
            if (alergens.isSkorabky()) sts.add(App.getStr(R.string.plody));
            if (alergens.isCeler()) sts.add(App.getStr(R.string.celer));
            if (alergens.isHorcice()) sts.add(App.getStr(R.string.mustard));
            if (alergens.isSezam()) sts.add(App.getStr(R.string.sezam));
            if (alergens.isSira()) sts.add(App.getStr(R.string.sira));
            if (alergens.isLupina()) sts.add(App.getStr(R.string.lupina));
            if (alergens.isMekkys()) sts.add(App.getStr(R.string.makkysi));

        }

        mGrid2.setAdapter(new AlergenAdapter(getPexesoActivity(), R.layout.item_gallery, sts));

    }



    @Override
    protected void loadCenter() {
        // Back button at (0,0) and confirm at (4,0), each 4 by 8; the confirm button is kept
        // because its action bundle collects the edits.
        add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 8)));
        mConfirmButton = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point(4, 0), new Point(4, 8));
        add(mConfirmButton);
    }

    @Override
    protected void loadDefaults() {
        initFields();
        // initFields already left the screen when no item was found
        if (mPriceListItem == null) return;
        Group ct = mPriceListItem.getGroup();

        // Themes 0 and 2 add no swatches, theme 5 uses the fixed lady palette, and others derive a
        // palette from the group color, turquoise when there is no group.
        int theme = PrefUtils.getTheme();
        switch (theme) {
            case 0:
            case 2:
                break;
            case 5:
                ColorPalette[] c1a = ColorPalette.ITEMS_LADY;
                int i = 0;
                for (ColorPalette c : c1a) {
                    i++;
                    Point position;

                    // The first five swatches share one row at x+8-5i, so i=1 gives x+3 and i=5
                    // gives x-17; from the sixth on, a second row restarts, with i=6 again at x+3.
                    if (i < 6) {
                        position = new Point(CenterPanel.getCoords().x + 8 - i * 5,
                                CenterPanel.getCoords().y + 8 + 1);
                    } else {
                        position = new Point(CenterPanel.getCoords().x + 8 - (i - 5) * 5,
                                CenterPanel.getCoords().y + 8 + 5);
                    }
                    // Each 5 by 4 swatch carries a changeColor action for its own color.
                    add(PexesoButtonFactory.newRawButton(getActivity(), c, position, new Point(5, 4), -1, " ", ActionFactory.changeColor(c)));
                }
                break;

            default:
                ColorPalette[] c1 = ColorPalette.getColorsForItem((ct == null) ? ColorPalette.GROUP_TURQUOISE : ct.getColor());
                int b = 0;

                for (ColorPalette c : c1) {
                    b++;
                    Point position;

                    if (b < 6) {
                        position = new Point(CenterPanel.getCoords().x + 8 - b * 5,
                                CenterPanel.getCoords().y + 8 + 1);
                    } else {
                        position = new Point(CenterPanel.getCoords().x + 8 - (b - 5) * 5,
                                CenterPanel.getCoords().y + 16 + 1);
                    }
                    add(PexesoButtonFactory.newRawButton(getActivity(), c, position, new Point(5, 4), -1, " ", ActionFactory.changeColor(c)));
                }

        }

    }

    @Override
    public void setSelectedSize(Action action) {
        // The chosen size is stored in the confirm bundle as size_x, which editButton uses for
        // both width and height.
        int selSize = action.getInt("default_size");
        paintButtons(selSize);
        mConfirmButton.getStyle().getAction().addToBundle("size_x", selSize);
    }

    /**
     * Any size other than DEFAULT_SIZE_NORMAL counts as small; the selected preview takes
     * mLastChosenColor, and failures in the cache update are ignored.
     */
    private void paintButtons(int size) {
        if (size == PexesoButton.DEFAULT_SIZE_NORMAL) {
            mNormalButton.getStyle().setBackgroundColor(mLastChosenColor);
            mSmallButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mChosenButton = mNormalButton;
        } else {
            mSmallButton.getStyle().setBackgroundColor(mLastChosenColor);
            mNormalButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mChosenButton = mSmallButton;
        }
        mSmallButton.redraw();
        mNormalButton.redraw();

        try {
            MyCache.ScreenConfigHandler.updateButtonPropertiesPLI(mChosenButton.getStyle());
        } catch (Exception e) {}

    }

    @Override
    public void setSelectedColor(Action action) {

        // Only the chosen preview is recolored; the color is stored by enum name so that
        // ColorPalette.valueOf in editButton can read it back.
        ColorPalette cl = ColorPalette.recognizeType(action.getString("color"));
        mChosenButton.getStyle().setBackgroundColor(cl);
        mChosenButton.redraw();
        // Remembered so that a later size switch paints the newly selected preview with this
        // color.
        mLastChosenColor = cl;
        mConfirmButton.getStyle().getAction().addToBundle("color", cl.name());

        try {
            MyCache.ScreenConfigHandler.updateButtonPropertiesPLI(mChosenButton.getStyle());
        } catch (Exception e) {}
    }

    @Override
    public void setImage(Action action) {
        try {
            // Both previews get the image; an exception in this block skips the remaining steps,
            // including the bundle update, but the cache update below still runs.
            int image = action.getInt("image");
            mSmallButton.getStyle().setImage(image);
            mSmallButton.redraw();
            mNormalButton.getStyle().setImage(image);
            mChosenButton.getStyle().setImage(image);
            mNormalButton.redraw();
            mConfirmButton.getStyle().getAction().addToBundle("image", image);
        } catch (Exception e) {}
        try {
            MyCache.ScreenConfigHandler.updateButtonPropertiesPLI(mChosenButton.getStyle());
        } catch (Exception e) {}
    }

    @Override
    public void editButton(Action action) {
        if(action == null) return;
        if(PrefUtils.newCache())  {
            // The screen id is the group id plus 20000, so group 7 maps to screen 20007.
            int id = mPriceListItem.getGroupID() + 20000;
            ScreenEntity scconf = MyCache.ScreenConfigHandler.getScreenn(id);

            if(scconf != null) {
                List<PexesoButtonProperties> newProperties = new ArrayList<>();

                for(PexesoButton pb : scconf.getButtonList()) {
                    // A null entry ends the walk, and only styles collected up to it are saved.
                    if(pb == null || mPriceListItem == null) break;
                    if(pb.getStyle().getDescribingPropertyId() == mPriceListItem.getId()
                            && pb.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM) {
                        try {
                            pb.getStyle().setBackgroundColor(ColorPalette.valueOf(action.getString("color")));
                            pb.getStyle().setImage(action.getInt("image"));
                            pb.getStyle().setSize(new Point(action.getInt("size_x"), action.getInt("size_x")));
                        } catch (Exception e) {
                            // A failed field is logged, and the button is still kept with whatever
                            // fields were already set.
                            App.log(e);
                        }
                    }

                    // Every style is collected, changed or not, because updateScreenAsync receives
                    // the full button list of the screen.
                    newProperties.add(pb.getStyle());
                }

                MyCache.ScreenConfigHandler.updateScreenAsync(id, newProperties);
                // Best-seller items also trigger bestReload2.
                if(mPriceListItem.isMbestSellers()) MyCache.ScreenConfigHandler.bestReload2();
            }

        } else {
            // The older store finds the screen through PexesoScreenConfig.getScreenId and walks
            // its non-persistent properties in the same way.
            final int id = PexesoScreenConfig.getScreenId(mPriceListItem);
            PexesoScreenConfig scconf = AppCache.ScreenConfigHandler.getScreen(id);
            if (scconf != null) {
                List<PexesoButtonProperties> newProperties = new ArrayList<>();

                for (PexesoButtonProperties pb : scconf.getPropertiesNonPersistent()) {
                    if(pb == null || mPriceListItem == null) break;
                    if(pb.getDescribingPropertyId() == mPriceListItem.getId()
                            && pb.getButtonVisualType() == PexesoButtonProperties.ITEM) {
                        try {
                            pb.setBackgroundColor(ColorPalette.valueOf(action.getString("color")));
                            pb.setImage(action.getInt("image"));
                            pb.setSize(new Point(action.getInt("size_x"), action.getInt("size_x")));
                        } catch (Exception e) {
                            App.log(e);
                        }
                    }

                    newProperties.add(pb);
                }

                AppCache.ScreenConfigHandler.updateScreenAsync(id, newProperties);
            }
        }
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }
}
