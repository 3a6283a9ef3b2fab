/*
 * Lets the user restyle one group button by choosing its size (small or normal), background color
 * and image, and then saves those choices to the screen layout and to the group. onCreateView
 * inflates an image gallery grid and reads the button id from the arguments. loadDefaults calls
 * initFields, which reads mConfirmButton's action, so loadCenter must run before loadDefaults.
 * setSelectedSize, setSelectedColor and setImage update two preview buttons, push the chosen style
 * to the cache and copy each value into the confirm button's action bundle. editButton takes a
 * bundle with those keys and writes it into every matching group button of the group's screen,
 * then recolors the group itself.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.GalleryAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class EditGroupFragment extends PexesoBaseFragment implements EditUIComponents {

    /**
     * Id of the button being edited, read from the "button_id_in_edit" argument; on a new instance
     * it stays 0 if that key is absent.
     */
    private int mButtonId;
    private Group mGroup;
    /**
     * Preview that currently holds the selection; paintButtons sets it, and setSelectedColor and
     * the cache updates act on it.
     */
    private PexesoButton mChosenButton;
    private PexesoButton mSmallButton, mNormalButton;
    /**
     * Color kept across size switches, so the newly selected preview takes it while the other
     * shows BLUE_DARK.
     */
    private ColorPalette mLastChosenColor;
    private PexesoButton mConfirmButton;
    GridView mGrid;
    GridView mGrid2;

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup layout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot true, inflate returns layout itself, so the lookups below search the
        // whole fragment view.
        ViewGroup inners = (ViewGroup) inflater.inflate(R.layout.fragment_edit_screen_element, layout, true);

        mGrid = (GridView) inners.findViewById(R.id.image_grid);
        mGrid2 = (GridView) inners.findViewById(R.id.image_grid2);

        mGrid.setAdapter(new GalleryAdapter(getPexesoActivity(), R.layout.item_gallery));
        // Only the first grid gets an adapter; the second stays hidden.
        mGrid2.setVisibility(View.GONE);

        getLeftPaneFragment().setVisible(false);
        // Background follows the theme preference; theme 1 and any unlisted value use bg_global.
        switch (PrefUtils.getTheme()) {
            case 0: {
                layout.setBackgroundResource(android.R.color.white);
                break;
            }
            case 2: {
                layout.setBackgroundResource(R.color.awis_background);
                break;
            }
            case 3: {
                layout.setBackgroundResource(R.color.fresh_background);
                break;
            }
            case 4: {
                layout.setBackgroundResource(R.color.coffe_background);
                break;
            }
            case 5: {
                layout.setBackgroundResource(R.color.lady_background);
                break;
            }
            default:
                layout.setBackgroundResource(R.color.bg_global);
        }

        Bundle args;
        // Missing arguments become an empty bundle so containsKey can be called; without the key
        // mButtonId keeps its current value.
        if ((args = getArguments()) == null) args = new Bundle();
        if (args.containsKey("button_id_in_edit"))
            mButtonId = args.getInt("button_id_in_edit", -1);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFields() {
        // Group lookup falls back in order: the action's "category_id", then the activity's
        // current button properties, then the first item from the price-items query for this
        // button.
        final PexesoButtonProperties buttonProperty = AppStorage.ScreenConfigHandler.getButtonProperties(mButtonId);

        try {
            mGroup = AppCache.GroupHandler.getGroup(buttonProperty.getAction().getInt("category_id"));
            if (mGroup == null) {
                mGroup = AppCache.GroupHandler.getGroup(PexesoActivity.getmButtonPropeties().getDescribingPropertyId());
                if (mGroup == null) {
                    final List<Group> superList = AppStorage.GroupHandler.getPriceItemsByProperties(mButtonId);
                    if (superList != null && !superList.isEmpty()) {
                        mGroup = superList.get(0);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when the first lookup throws, for example when the action has no
            // "category_id"; it repeats the same two fallbacks.
            mGroup = AppCache.GroupHandler.getGroup(PexesoActivity.getmButtonPropeties().getDescribingPropertyId());
            if (mGroup == null) {
                final List<Group> superList = AppStorage.GroupHandler.getPriceItemsByProperties(mButtonId);
                if (superList != null && !superList.isEmpty()) {
                    mGroup = superList.get(0);
                }
            }
        }

        // With no group found there is nothing to edit, so the screen is left.
        if (mGroup == null) {
            onBackPressed();
        }

        //A small button
        final Point coords = new Point(CenterPanel.getCoords().x - 4 - 1 - 5, CenterPanel.getCoords().y);
        // The small preview sits 10 cells left of the center x (4 + 1 + 5) and the normal one 6
        // cells left; with a center x of 20 they land at 10 and 14 on the same row.
        mSmallButton = PexesoButtonFactory.newGroupButton(getPexesoActivity(), buttonProperty.getBackgroundColorRAW(),
                buttonProperty.getImage(), coords, PexesoButton.getButtonSizeSmall(), buttonProperty.getText(), "", ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_SMALL));

        //A normal button
        final Point coords2 = new Point(CenterPanel.getCoords().x - 5 - 1, CenterPanel.getCoords().y);
        mNormalButton = PexesoButtonFactory.newGroupButton(getPexesoActivity(), buttonProperty.getBackgroundColorRAW(),
                buttonProperty.getImage(), coords2, PexesoButton.getButtonSizeNormal(), buttonProperty.getText(), "", ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_NORMAL));

        add(mSmallButton);
        add(mNormalButton);

        mLastChosenColor = buttonProperty.getBackgroundColorRAW();

        // Only an exact match with the normal size selects the normal preview; any other stored
        // size selects the small one.
        if (buttonProperty.getSize().equals(PexesoButton.getButtonSizeNormal())) {
            paintButtons(PexesoButton.DEFAULT_SIZE_NORMAL);
        } else {
            paintButtons(PexesoButton.DEFAULT_SIZE_SMALL);
        }
        // Seeds the confirm bundle with the button's current values, so confirming without changes
        // writes the same style back.
        final Action confirmAction = mConfirmButton.getStyle().getAction();
        confirmAction.addToBundle("id_of_button", mButtonId);
        confirmAction.addToBundle("color", buttonProperty.getBackgroundColorRAW().name());
        confirmAction.addToBundle("image", buttonProperty.getImage());
        confirmAction.addToBundle("size_x", buttonProperty.getSize().x);
    }

    @Override
    protected void loadCenter() {
        // Back and confirm buttons are each 4x8 cells, placed side by side at x 0 and x 4.
        add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 8)));
        mConfirmButton = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point(4, 0), new Point(4, 8));
        add(mConfirmButton);
    }

    @Override
    protected void loadDefaults() {
        initFields();

        // Themes 0 and 2 get no palette; theme 5 uses the ITEMS_LADY colors and every other theme
        // uses getColorsForGroup.
        switch (PrefUtils.getTheme()) {
            case 0:
            case 2: {
                // No color buttons for these themes
                break;
            }
            case 5: {
                final ColorPalette[] colorsForGroup = ColorPalette.ITEMS_LADY;
                int i = 0;
                for (ColorPalette color : colorsForGroup) {
                    final Point coords;
                    // Palette buttons are 5x4 and fill two rows right to left. The first six go at
                    // y + 9 with x = center + 8 - 5i; the rest wrap to y + 13 with x = center + 8
                    // - 5(i - 6). With a center x of 30, i = 1 gives 33, i = 6 gives 8 and i = 7
                    // gives 33 again on the second row.
                    if (++i > 6) {
                        coords = new Point(CenterPanel.getCoords().x + 8 - (i - 6) * 5, CenterPanel.getCoords().y + 8 + 5);
                    } else {
                        coords = new Point(CenterPanel.getCoords().x + 8 - i * 5, CenterPanel.getCoords().y + 8 + 1 + 0);
                    }

                    add(PexesoButtonFactory.newRawButton(getActivity(), color, coords,
                            new Point(5, 4), -1, " ", ActionFactory.changeColor(color)));
                }
                break;
            }
            default: {
                final ColorPalette[] colorsForGroup = ColorPalette.getColorsForGroup();
                int i = 0;
                for (ColorPalette color : colorsForGroup) {
                    final Point coords;
                    if (++i > 6) {
                        coords = new Point(CenterPanel.getCoords().x + 8 - (i - 6) * 5, CenterPanel.getCoords().y + 8 + 5);
                    } else {
                        coords = new Point(CenterPanel.getCoords().x + 8 - i * 5, CenterPanel.getCoords().y + 8 + 1 + 0);
                    }

                    add(PexesoButtonFactory.newRawButton(getActivity(), color, coords,
                            new Point(5, 4), -1, " ", ActionFactory.changeColor(color)));
                }
                break;
            }
        }
    }

    @Override
    public void setSelectedSize(Action action) {
        // The "default_size" value is stored under "size_x", and editButton uses it as both width
        // and height.
        final int buttonType = action.getInt("default_size");
        paintButtons(buttonType);
        mConfirmButton.getStyle().getAction().addToBundle("size_x", buttonType);
    }

    private void paintButtons(int buttonType) {
        // The selected preview shows the chosen color and the other shows BLUE_DARK, so the
        // current size choice is visible.
        if (buttonType == PexesoButton.DEFAULT_SIZE_NORMAL) {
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
            // A failed cache update is ignored, so only the previews change.
            MyCache.ScreenConfigHandler.updateButtonPropertiesGroup(mChosenButton.getStyle());
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void setSelectedColor(Action action) {
        // The color is kept as name() in the confirm bundle because editButton reads it back with
        // ColorPalette.valueOf.
        final ColorPalette paletteType = ColorPalette.recognizeType(action.getString("color"));
        mChosenButton.getStyle().setBackgroundColor(paletteType);
        mChosenButton.redraw();
        mLastChosenColor = paletteType;
        mConfirmButton.getStyle().getAction().addToBundle("color", paletteType.name());

        try {
            MyCache.ScreenConfigHandler.updateButtonPropertiesGroup(mChosenButton.getStyle());
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void editButton(Action action) {
        // Two storage paths, chosen by the newCache preference. Each loads the group's screen and
        // rebuilds its button list: a button whose describing property id equals the group id and
        // whose visual type is GROUP takes the bundle's color, image and square size, and all
        // other buttons are kept as they are.
        if (action == null) return;

        if (PrefUtils.newCache()) {
            // The new-cache screen id is the super-group id plus 20000; super group 3 gives screen
            // 20003.
            final int screenId = mGroup.getSuperGroupID() + 20000;
            final ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(screenId);
            if (screen != null) {
                final List<PexesoButtonProperties> newList = new ArrayList<>();
                for (PexesoButton btn : screen.getButtonList()) {
                    if (btn != null && mGroup != null) {
                        if (btn.getStyle().getDescribingPropertyId() == mGroup.getGroupID() &&
                                btn.getStyle().getButtonVisualType() == PexesoButtonProperties.GROUP) {
                            // If one field cannot be applied, the error is logged and the button
                            // is still added with the fields set before it.
                            try {
                                btn.getStyle().setBackgroundColor(ColorPalette.valueOf(action.getString("color")));
                                btn.getStyle().setImage(action.getInt("image"));
                                btn.getStyle().setSize(new Point(action.getInt("size_x"), action.getInt("size_x")));
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }
                    } else break;
                    newList.add(btn.getStyle());
                }
                MyCache.ScreenConfigHandler.updateScreenAsync(screenId, newList);
                // After the screen is saved, the group takes the same color, and its items are
                // recolored to match.
                mGroup.setColor(ColorPalette.valueOf(action.getString("color")));
                AppCache.GroupHandler.update(mGroup);
                MyCache.ScreenConfigHandler.updateItemsColor(mGroup);
                // Only the new-cache path reloads its cache after the update.
                MyCache.ScreenConfigHandler.reloadCache();
            }
        } else {
            // The legacy path gets the screen id from PexesoScreenConfig and edits the
            // non-persistent property list directly.
            final int screenId = PexesoScreenConfig.getScreenIdBySuperGroup(mGroup);
            final PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
            if (screen != null) {
                final List<PexesoButtonProperties> newList = new ArrayList<>();
                for (PexesoButtonProperties btn : screen.getPropertiesNonPersistent()) {
                    if (btn != null && mGroup != null) {
                        if (btn.getDescribingPropertyId() == mGroup.getGroupID() &&
                                btn.getButtonVisualType() == PexesoButtonProperties.GROUP) {
                            try {
                                btn.setBackgroundColor(ColorPalette.valueOf(action.getString("color")));
                                btn.setImage(action.getInt("image"));
                                btn.setSize(new Point(action.getInt("size_x"), action.getInt("size_x")));
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }
                    } else break;
                    newList.add(btn);
                }
                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, newList);
                mGroup.setColor(ColorPalette.valueOf(action.getString("color")));
                AppCache.GroupHandler.update(mGroup);
                AppCache.ScreenConfigHandler.updateItemsColor(mGroup);
            }
        }
    }

    @Override
    public void setImage(Action action) {
        // The image applies to both previews, so switching size keeps it; the cache is updated
        // only for the selected one.
        final int imageId = action.getInt("image");
        mSmallButton.getStyle().setImage(imageId);
        mSmallButton.redraw();

        mNormalButton.getStyle().setImage(imageId);
        mNormalButton.redraw();

        mConfirmButton.getStyle().getAction().addToBundle("image", imageId);

        try {
            MyCache.ScreenConfigHandler.updateButtonPropertiesGroup(mChosenButton.getStyle());
        } catch (Exception e) {
            //do nothing
        }
    }
}
