/*
 * Keeps a set of PexesoButton views on a grid inside one ViewGroup, together with a central panel
 * that the buttons are kept from overlapping. Buttons join through add, which makes this object
 * their touch listener and tags each view with its style id; the update, hide and lookup methods
 * later find views by that tag. Touch events are turned into clicks for the HierarchyListener,
 * into a long press measured by how long the finger stays still, or into dragging once a long
 * press on the container turns drag mode on. New buttons get free cells from a temporary ghost
 * button that steps around the central panel until the collision checks pass. Every position test
 * reads the vertical or the horizontal coordinate set, depending on the saved screen orientation.
 */
package cz.fenviren.ecoparkingcz.ui.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditBillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditGroupFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditPriceListItemFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NewBillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.TransferToBillFragment;
import cz.fenviren.ecoparkingcz.ui.listener.view.HierarchyListener;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.dialog.DialogPanel;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.util.ArrayList;
import java.util.List;

public class HierarchyOfButtons implements View.OnTouchListener, View.OnLongClickListener {

	private boolean checkDevice = false;
	/**
	 * Holds only buttons that were visible when added; hiding or removing one marks its style
	 * invisible but leaves it in the list, and the collision checks skip such entries.
	 */
	private List<PexesoButton> mButtons;
	private HierarchyListener mHierarchyListener;
	private ViewGroup mViewGroup;
	/**
	 * Touch point inside the touched view at ACTION_DOWN; the long-press stillness test measures
	 * from it, and dragging subtracts it so the button keeps its grab point under the finger.
	 */
	private Point mPrev;
	/**
	 * View position of the button at ACTION_DOWN; a dragged button returns here when its drop spot
	 * overlaps another button.
	 */
	private Point mFirst;
	private boolean mDragModeActivated;
	/**
	 * Screen class that decides the central panel layout, whether editing is allowed, and when the
	 * left pane offset is reset during touches.
	 */
	private Class mRightPanelClass;
	private ViewGroup mCenterPanel;
	private long mPrevClickTime;
	private boolean mEditModeActivated;
	/**
	 * Milliseconds a finger has stayed near its down point; once this passes the long-click
	 * preference, edit mode is triggered.
	 */
	private long mMillisCounter;
	/**
	 * Static, so one value is shared by every hierarchy; setLeftPaneOffset on any instance changes
	 * the drag math for all of them.
	 */
	private static Point mLeftPaneOffset = new Point(0,0);
	private int mScrollOffsetX;

	/**
	 * Listens for long clicks on the container itself, which toggle drag mode; button touches
	 * arrive through onTouch once add has run.
	 */
	public HierarchyOfButtons(ViewGroup viewGroup, HierarchyListener hl, Class rightPanelClass) {
		mButtons = new ArrayList<PexesoButton>();
		mPrev = new Point(0, 0);
		mFirst = new Point(0, 0);
		mViewGroup = viewGroup;
		mViewGroup.setOnLongClickListener(this);
		mHierarchyListener = hl;
		mRightPanelClass = rightPanelClass;
	}

	/**
	 * Removes any earlier panel before adding a new one, so only one panel built here is attached
	 * at a time. The CenterPanel constructor form depends on the screen class; for example,
	 * TransferToBillFragment passes Point(0, 6), and classes not listed get the plain constructor.
	 */
	public void addCentralPanel() {
		if (mCenterPanel != null) {
			mViewGroup.removeView(mCenterPanel);
		}
		
		boolean visibilityOfBackground = true;
		if(mRightPanelClass == SectionFragment.class || mRightPanelClass == BillFragment.class){
			mCenterPanel = new CenterPanel(mViewGroup.getContext(), new Point(0, 3));
		} else if (mRightPanelClass == EditBillFragment.class || mRightPanelClass == NewBillFragment.class || mRightPanelClass == EditPriceListItemFragment.class || mRightPanelClass == EditGroupFragment.class ){
			mCenterPanel = new CenterPanel(mViewGroup.getContext(), new Point(0, 3), 2);
		} else if (mRightPanelClass == TransferToBillFragment.class){
			mCenterPanel = new CenterPanel(mViewGroup.getContext(), new Point(0, 6));
		} else if (mRightPanelClass == PayFragment.class){
			mCenterPanel = new CenterPanel(mViewGroup.getContext(), 2);
		} else if (mRightPanelClass == LoginFragment.class){
			mCenterPanel = new CenterPanel(mViewGroup.getContext(), new Point(0, 0), true);	
			// The login screen is the only case that hides the panel background.
			visibilityOfBackground = false;	
		} else if (mRightPanelClass == NextFunctionsFragment.class){
			mCenterPanel = new CenterPanel(mViewGroup.getContext(), new Point(0, 3), false);	
		} else {
			mCenterPanel = new CenterPanel(mViewGroup.getContext());
		}
		((CenterPanel)mCenterPanel).visibilityOfBackground(visibilityOfBackground);
		
		mViewGroup.addView(mCenterPanel);
	}

	/**
	 * Unlike addCentralPanel, nothing is removed first; the field now points at the dialog panel,
	 * so later removeCentralPanel calls act on it.
	 */
	public void addDialogBackground(Point centralPanelSize) {
		mCenterPanel = new DialogPanel(mViewGroup.getContext(),centralPanelSize);
		mViewGroup.addView(mCenterPanel);
		
	}

	/**
	 * Also tells the listener to show or hide coordinates, which keeps the on-screen indicator in
	 * step with the flag.
	 */
	public void setDragModeActivated(boolean mode) {
		mDragModeActivated = mode;
		mHierarchyListener.setVisibilityOfCoords(mode);
	}

	/**
	 * Only buttons of the BILL visual type change selection; all other buttons are left as they
	 * are.
	 */
	public void setSelectedAllButtons(boolean isSelected) {
		for (PexesoButton butt : mButtons) {
			if (butt.getStyle().getButtonVisualType() == PexesoButtonProperties.BILL) {
				butt.setSelected(isSelected);
			}
		}

	}
	
	public void setLeftPaneOffset(Point leftPaneOffset){
		mLeftPaneOffset = leftPaneOffset;
	}
	
	public Point getLeftPaneOffset(){
		return mLeftPaneOffset;
	}

	/**
	 * The tag set here is the style id, the key used by update, hideButtonById and getButtonById.
	 * A failure to read the id is swallowed, so the button may end up with no tag.
	 */
	public void add(PexesoButton button) {
		button.setOnTouchListener(this);
		try {
			button.setTag(button.getStyle().getId());
		} catch (Exception e) {
		}
		// An Android view can have only one parent, so it is detached from its old parent before
		// addView.
		if (button.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) button.getParent();
			App.log(button.toString() + " has already parent");
			parent.removeView(button);
		}

		// Invisible buttons still get the touch listener and the tag, but they are neither tracked
		// nor shown.
		if (button.getStyle().isVisible()) {
			mButtons.add(button);
			mViewGroup.addView(button);
		}
	}

	/**
	 * Swaps the first tracked button whose tag equals the new button's style id. An id of -1 skips
	 * the view removal and, on a match, redraws the whole hierarchy instead of adding the new
	 * view.
	 */
	public void update(PexesoButton inButton) {
		int id = inButton.getStyle().getId();
		if(id != -1){
			mViewGroup.removeView(mViewGroup.findViewWithTag(id));
		}
		for(int i = 0; i < mButtons.size(); i++){
			if(((Integer)mButtons.get(i).getTag()).intValue() == id){
				inButton.setOnTouchListener(this);
				inButton.setTag(id);
				inButton.redraw();
				mButtons.set(i, inButton);
				if(id == -1){
					redraw();
				} else {
					mViewGroup.addView(inButton);
				}
				break;
			}
		}		
	}
	
	/**
	 * Swaps only the view and leaves mButtons alone, so the list keeps pointing at the old button
	 * object.
	 */
	public void update2(PexesoButton inButton) {
		int id = inButton.getStyle().getId();
		if(id != -1){
			mViewGroup.removeView(mViewGroup.findViewWithTag(id));
		}
		inButton.setOnTouchListener(this);
		inButton.setTag(id);
		mViewGroup.addView(inButton);
	}
	
	public void removeCentralPanel(){
		// A screen asking for its panel to be drawn again has none before its first render.
		if (mCenterPanel != null) {
			mViewGroup.removeView(mViewGroup.findViewWithTag(mCenterPanel.getId()));
		}
	}
	
	public void addView(View inView){
		mViewGroup.addView(inView);
	}

	/**
	 * Calls redraw on each visible button and runs hideButtonById for the invisible ones, then
	 * logs the elapsed time.
	 */
	public void redraw() {
		long start = System.currentTimeMillis();

		for (PexesoButton button : mButtons) {
			if(!button.getStyle().isVisible()){
				hideButtonById(button.getId());
				continue;
			}
			button.redraw();
		}

		App.log("Redrawing hierarchy for " + (System.currentTimeMillis() - start) + " ms");

	}
	
	/**
	 * Only buttons whose describing property id matches are moved, each to a fresh free cell from
	 * getFirstEmptyPosition. Because each one is placed while the earlier ones already hold their
	 * new spots, two matches get different cells.
	 */
	public void redrawNew(int describingPropertyId) {
		long start = System.currentTimeMillis();

		for (PexesoButton button : mButtons) {
			if(!button.getStyle().isVisible()){
				hideButtonById(button.getId());
				continue;
			}
			if(describingPropertyId == button.getStyle().getDescribingPropertyId()){
				button.getStyle().setCoords(getFirstEmptyPosition(button.getStyle().getSize()));
				button.redrawNew();
			}
		}

		App.log("Redrawing hierarchy for " + (System.currentTimeMillis() - start) + " ms");

	}
	
	/**
	 * Sets the matching bill button's label to the formatted total of the bill and redraws only
	 * that button.
	 */
	public void redrawNew(Bill bill) {
		long start = System.currentTimeMillis();

		for (PexesoButton button : mButtons) {
			if(!button.getStyle().isVisible()){
				hideButtonById(button.getId());
				continue;
			}
			if(bill.getBillID() == button.getStyle().getDescribingPropertyId()){
				
					button.getStyle().setDescription(BillingUtils.convert(BillingUtils.sumOfBill(bill)));
				
				button.redrawNew();
			}
		}

		App.log("Redrawing hierarchy for " + (System.currentTimeMillis() - start) + " ms");

	}
	
	/**
	 * Same as redrawNew(Bill), except the label uses BillingUtils.sumOfBillJAC.
	 */
	public void redrawNewJAC(Bill bill) {
		long start = System.currentTimeMillis();

		for (PexesoButton button : mButtons) {
			if(!button.getStyle().isVisible()){
				hideButtonById(button.getId());
				continue;
			}
			if(bill.getBillID() == button.getStyle().getDescribingPropertyId()){
				
					button.getStyle().setDescription(BillingUtils.convert(BillingUtils.sumOfBillJAC(bill)));
				
				button.redrawNew();
			}
		}

		App.log("Redrawing hierarchy for " + (System.currentTimeMillis() - start) + " ms");

	}
	
	/**
	 * Hides the button for this bill by marking its style invisible and setting the view GONE. The
	 * button stays in mButtons and still shows the confirmed amount if made visible again.
	 */
	public void remove(Bill bill) {
		long start = System.currentTimeMillis();

		for (PexesoButton button : mButtons) {
			if(!button.getStyle().isVisible()){
				hideButtonById(button.getId());
				continue;
			}
			if(bill.getBillID() == button.getStyle().getDescribingPropertyId()){
				
					button.getStyle().setDescription(BillingUtils.convert(bill.getConfirmedMoney()));
					button.getStyle().setVisible(false);
					
				button.redrawNew();
				button.setVisibility(View.GONE);
			}
		}

		App.log("Redrawing hierarchy for " + (System.currentTimeMillis() - start) + " ms");

	}

	/**
	 * Returns the live list, so changes a caller makes affect the collision checks and redraws
	 * here.
	 */
	public List<PexesoButton> getButtons() {
		return mButtons;
	}

	/**
	 * Checks a raw rectangle against every tracked button, invisible ones included, and does not
	 * skip the button being placed.
	 */
	public boolean canDrop(Point toCoords, Point size) {
		for (PexesoButton pb : mButtons) {
			if (pb.intersectWithRect(toCoords.x, toCoords.y, size.x, size.y)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removing and re-adding the view puts it last among the children, so it draws above the
	 * others; every other button gets the dragging flag.
	 */
	private void setTopZ_IndexAndHideOthers(PexesoButton button, boolean isDragging) {
		for (PexesoButton b : mButtons) {
			if (b == button) {
				continue;
			}
			b.setDragging(isDragging);
		}
		mViewGroup.removeView(button);
		mViewGroup.addView(button);
	}

	/**
	 * Takes the button off screen by its tag and marks the first tracked style with that id
	 * invisible. It returns that button, or null when none matches, and leaves it in mButtons.
	 */
	public PexesoButton hideButtonById(int describingPropId) {
		mViewGroup.removeView(mViewGroup.findViewWithTag(describingPropId));
		for (int i = 0; i < mButtons.size(); i++) {
			if (mButtons.get(i).getStyle().getId() == describingPropId) {
				mButtons.get(i).getStyle().setVisible(false);
				return mButtons.get(i);
			}
		}
		return null;
	}
	
	public void detachButton(PexesoButton button){
		mViewGroup.removeView(button);
	}
	
	/**
	 * Looks up by tag among attached children, so a hidden or detached button is not found.
	 */
	public PexesoButton getButtonById(int id){
		return (PexesoButton)mViewGroup.findViewWithTag(id);
	}
	
	/**
	 * Starts the ghost one cell above and to the left of the central panel and walks an expanding
	 * spiral: right 1, down 1, left 2, up 2, right 3, down 3, and so on, with each step one button
	 * size. Example with size (4,4) and the panel at (10,5): start (9,4), right to (13,4), down to
	 * (13,8), then left to (9,8) and (5,8), and up to (5,4) and (5,0). The ghost is never attached
	 * to the view group.
	 */
	public Point getFirstEmptyPosition(Point size) {

		App.log("getFirstEmptyPosition : number of buttons in hierarchy: " + mButtons.size());
		Point centralPanelPosition = CenterPanel.getCoords();
		PexesoButton ghostButton;

		PexesoButtonProperties ghostButtonProps = new PexesoButtonProperties();
		ghostButtonProps.setSize(size);
		ghostButtonProps.setCoordsVertical(Coordinator.i().getOffset());
		ghostButtonProps.setCoords(Coordinator.i().getOffset());
		ghostButton = new PexesoButton(mViewGroup.getContext(), ghostButtonProps);

		ghostButton.getStyle().setCoordsVertical(new Point(centralPanelPosition.x - 1, centralPanelPosition.y - 1));
		ghostButton.getStyle().setCoords(new Point(centralPanelPosition.x - 1, centralPanelPosition.y - 1));

		// orientation picks the next side of the spiral (1 right, 0 down, 3 left, 2 up); stepSize
		// grows after each down and up leg, so each loop round is one cell wider.
		int orientation = 1;
		int stepSize = 1;

		while (!canDropWhenPositioningAutoCoords(ghostButton)) {

			// In vertical orientation the move helpers change the vertical coordinates, so the
			// result is read from that set.
			if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
				if (orientation == 0) {
					for (int i = 0; i < stepSize; i++) {
						moveDown(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoordsVertical();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 3;
				} else if (orientation == 1) {
					for (int i = 0; i < stepSize; i++) {
						moveRight(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoordsVertical();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 0;
				} else if (orientation == 2) {
					for (int i = 0; i < stepSize; i++) {
						moveUp(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoordsVertical();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 1;
				} else if (orientation == 3) {
					for (int i = 0; i < stepSize; i++) {
						moveLeft(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoordsVertical();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 2;
				}
			} else {
				if (orientation == 0) {
					for (int i = 0; i < stepSize; i++) {
						moveDown(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoords();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 3;
				} else if (orientation == 1) {
					for (int i = 0; i < stepSize; i++) {
						moveRight(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoords();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 0;
				} else if (orientation == 2) {
					for (int i = 0; i < stepSize; i++) {
						moveUp(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoords();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 1;
				} else if (orientation == 3) {
					for (int i = 0; i < stepSize; i++) {
						moveLeft(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoords();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 2;
				}
			}

			// The search gives up only when the ghost has moved more than one button size beyond
			// both the left and the top edge; it then warns the user and returns (0,0).
			boolean hierarchyIsFull;
			if (ghostButton.getStyle().getCoords().x < -size.x && ghostButton.getStyle().getCoords().y < -size.y) {
				hierarchyIsFull = true;
			} else {
				hierarchyIsFull = false;
			}
			if (hierarchyIsFull) {
				Toast.makeText(mViewGroup.getContext(), R.string.full_screen, Toast.LENGTH_LONG).show();
				return new Point(0,0);
				
			}
			
			
		}

		return ghostButton.getStyle().getCoords();
	}
	
	/**
	 * Scans rows from column 17, row 3, one button width at a time to the right. When the ghost
	 * goes over the screen edge (code 1), it wraps to the next row at column 17, and it returns at
	 * the first free cell (code 3). Example with size (2,2): (17,3), (19,3) and so on to the edge,
	 * then (17,5). Cells that hit the panel or another button (codes 0 and 2) just continue to the
	 * right.
	 */
	public Point getFirstEmptyPositionShop(Point size) {

		App.log("getFirstEmptyPosition : number of buttons in hierarchy: " + mButtons.size());

		PexesoButton ghostButton;

		PexesoButtonProperties ghostButtonProps = new PexesoButtonProperties();
		ghostButtonProps.setSize(size);
		ghostButtonProps.setCoordsVertical(Coordinator.i().getOffset());
		ghostButtonProps.setCoords(Coordinator.i().getOffset());
		ghostButton = new PexesoButton(mViewGroup.getContext(), ghostButtonProps);

		ghostButton.getStyle().setCoordsVertical(new Point(17, 3));
		ghostButton.getStyle().setCoords(new Point(17, 3));

		int orientation = 1;
		int stepSize = 1;
		// Caps the scan at 3000 steps and returns (0,0) beyond that, so a screen with no free cell
		// still returns.
		int breakTimer = 0;
		while (canDropWhenPositioningAutoCoordsShop(ghostButton) != 3) {
			breakTimer++;
			if (breakTimer > 3000){
				return new Point(0,0);
			}
			
			if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
				if (orientation == 0) {
					
					moveLineDownFromStart(ghostButton, size);
					if (canDropWhenPositioningAutoCoordsShop(ghostButton) == 3) {
						return ghostButton.getStyle().getCoordsVertical();
					}

					orientation = 1;
				} else if (orientation == 1) {
					moveRight(ghostButton, size);
					
					int ttr = canDropWhenPositioningAutoCoordsShop(ghostButton);
					
					if (ttr  == 1) {
						orientation = 0;
					} else if (ttr  == 3) {
						return ghostButton.getStyle().getCoordsVertical();
					} else{
						orientation = 1;
					}
					
				} else if (orientation == 2) {
					for (int i = 0; i < stepSize; i++) {
						moveUp(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoordsVertical();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 1;
				} else if (orientation == 3) {
					for (int i = 0; i < stepSize; i++) {
						moveLeft(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoordsVertical();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 2;
				}
			} else {
				if (orientation == 0) {
					moveLineDownFromStart(ghostButton, size);
					if (canDropWhenPositioningAutoCoordsShop(ghostButton) == 3) {
						return ghostButton.getStyle().getCoords();
					}
					orientation = 1;
					// Resets the spiral step count after each row wrap.
					stepSize = 1;
				} else if (orientation == 1) {
					moveRight(ghostButton, size);
					int ttr = canDropWhenPositioningAutoCoordsShop(ghostButton);
					if (ttr  == 1) {
						orientation = 0;
					}  else if (ttr  == 3) {
						return ghostButton.getStyle().getCoords();
					}else{
						orientation = 1;
					}
				} else if (orientation == 2) {
					for (int i = 0; i < stepSize; i++) {
						moveUp(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoords();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 1;
				} else if (orientation == 3) {
					for (int i = 0; i < stepSize; i++) {
						moveLeft(ghostButton, size);
						if (canDropWhenPositioningAutoCoords(ghostButton)) {
							return ghostButton.getStyle().getCoords();
						}
					}
					if (orientation % 2 == 0) {
						stepSize++;
					}
					orientation = 2;
				}
			}

			boolean hierarchyIsFull;
			if (ghostButton.getStyle().getCoords().x < -size.x && ghostButton.getStyle().getCoords().y < -size.y) {
				hierarchyIsFull = true;
			} else {
				hierarchyIsFull = false;
			}
			if (hierarchyIsFull) {
				Toast.makeText(mViewGroup.getContext(), R.string.full_screen, Toast.LENGTH_LONG).show();
				return new Point(0,0);
			}
		}

		return ghostButton.getStyle().getCoords();
	}


	/**
	 * Each move helper shifts by one whole button size along one axis, on the coordinate set that
	 * matches the current orientation; the Shop scan and the spiral depend on this cell-sized
	 * stepping.
	 */
	private void moveLeft(PexesoButton button, Point size) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			button.getStyle().getCoordsVertical().x -= size.x;
		} else {
			button.getStyle().getCoords().x -= size.x;
		}
	}

	private void moveRight(PexesoButton button, Point size) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			button.getStyle().getCoordsVertical().x += size.x;
		} else {
			button.getStyle().getCoords().x += size.x;
		} 

	}

	private void moveDown(PexesoButton button, Point size) {

		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			button.getStyle().getCoordsVertical().y += size.y;
		} else {
			button.getStyle().getCoords().y += size.y;
		} 
	}
	
	/**
	 * Goes down one button height and back to column 17, the same column the Shop scan starts
	 * from, so each new row lines up with the first.
	 */
	private void moveLineDownFromStart(PexesoButton button, Point size) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			button.getStyle().getCoordsVertical().y += size.y;
			button.getStyle().getCoordsVertical().x = 17;
		} else {
			button.getStyle().getCoords().y += size.y;
			button.getStyle().getCoords().x = 17;
		}

	}
	
	private void moveUp(PexesoButton button, Point size) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			button.getStyle().getCoordsVertical().y -= size.y;
		} else {
			button.getStyle().getCoords().y -= size.y;
		} 
	}

	/**
	 * Pulls the button toward the central panel without any prior shift and returns its horizontal
	 * coordinates.
	 */
	@Deprecated
	private Point drop(PexesoButton button) {
		fitToCenter(button);
		return button.getStyle().getCoords();

	}

	@Deprecated
	private Point dropUp(PexesoButton button, Point sz) {

		button.getStyle().getCoords().y -= sz.y;
		fitToCenter(button);
		return button.getStyle().getCoords();
	}
	
	@Deprecated
	private Point dropLeft(PexesoButton button, Point sz) {
		button.getStyle().getCoords().x -= sz.x;
		fitToCenter(button);
		return button.getStyle().getCoords();
	}

	/**
	 * Slides the button toward the central panel from whichever side it lies on. Corner regions
	 * collapse to one axis: TOP_LEFT moves down, TOP_RIGHT moves left, BOTTOM_RIGHT moves up,
	 * BOTTOM_LEFT moves right, and FITS stays put.
	 */
	private void fitToCenter(PexesoButton b) {
		RelativeToCenter relativePosition = resolveButtonPosition(b);
		switch (relativePosition) {
		case TOP:
			moveMaxDown(b);
			break;
		case BOTTOM:
			moveMaxUp(b);
			break;
		case LEFT:
			moveMaxRight(b);
			break;
		case TOP_LEFT:
			moveMaxDown(b);
			break;
		case RIGHT:
			moveMaxLeft(b);
			break;
		case TOP_RIGHT:
			moveMaxLeft(b);
			break;
		case BOTTOM_RIGHT:
			moveMaxUp(b);
			break;
		case BOTTOM_LEFT:
			moveMaxRight(b);
			break;
		case FITS:
		default:
		}
	}

	/**
	 * Steps one grid unit at a time while no visible button overlaps, then takes back the last
	 * step so the button rests on the final free cell. The three other moveMax helpers work the
	 * same way.
	 */
	private void moveMaxUp(PexesoButton b) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			do {
				b.getStyle().getCoordsVertical().y--;
			} while (canDrop(b));
			b.getStyle().getCoordsVertical().y++;
		} else {
			do {
				b.getStyle().getCoords().y--;
			} while (canDrop(b));
			b.getStyle().getCoords().y++;
		}
	}

	private void moveMaxLeft(PexesoButton b) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			do {
				b.getStyle().getCoordsVertical().x--;
			} while (canDrop(b));
			b.getStyle().getCoordsVertical().x++;
		} else {
			do {
				b.getStyle().getCoords().x--;
			} while (canDrop(b));
			b.getStyle().getCoords().x++;
		} 
	}
	
	/**
	 * Reports overlap only when one of the button's four corners lies strictly inside the panel.
	 * Example with the panel at (10,5), size (8,6): a 4x4 button at (12,6) has its top-left corner
	 * inside, so true; one at (6,5) has its corners at x 6 and 10, and 10 is not greater than 10,
	 * so it only touches the edge and the result is false.
	 */
	private boolean intersectsWithCenterPanel(PexesoButton b){
		try {
			Point centralPanelPos = CenterPanel.getCoords();
			Point centralPanelSize = CenterPanel.getSize();
			Point buttonPos = b.getStyle().getCoords();
			Point buttonSize = b.getStyle().getSize();
	
			// A missing size becomes 4x4 and is written back into the style, so later checks see
			// the same size.
			if (buttonSize == null) {
				buttonSize = new Point(4, 4);
				b.getStyle().setSize(buttonSize);
			}
	
			if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
				centralPanelPos = CenterPanel.getCoords();
				centralPanelSize = CenterPanel.getSize();
				buttonPos = b.getStyle().getCoordsVertical();
			}
	
			// check point top left
			if (centralPanelPos.x < buttonPos.x && centralPanelPos.x + centralPanelSize.x > buttonPos.x && centralPanelPos.y < buttonPos.y
					&& centralPanelPos.y + centralPanelSize.y > buttonPos.y) {
				return true;
			}
			// check point top right
			if (centralPanelPos.x < buttonPos.x + buttonSize.x && centralPanelPos.x + centralPanelSize.x > buttonPos.x + buttonSize.x && centralPanelPos.y < buttonPos.y
					&& centralPanelPos.y + centralPanelSize.y > buttonPos.y) {
				return true;
			}
			// check point bottom left
			if (centralPanelPos.x < buttonPos.x && centralPanelPos.x + centralPanelSize.x > buttonPos.x && centralPanelPos.y < buttonPos.y + buttonSize.y
					&& centralPanelPos.y + centralPanelSize.y > buttonPos.y + buttonSize.y) {
				return true;
			}
			// check point bottom right
			if (centralPanelPos.x < buttonPos.x + buttonSize.x && centralPanelPos.x + centralPanelSize.x > buttonPos.x + buttonSize.x && centralPanelPos.y < buttonPos.y + buttonSize.y
					&& centralPanelPos.y + centralPanelSize.y > buttonPos.y + buttonSize.y) {
				return true;
			}
		} catch(Exception e){}
		return false;
	}

	private void moveMaxRight(PexesoButton b) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			do {
				b.getStyle().getCoordsVertical().x++;
			} while (canDrop(b));
			b.getStyle().getCoordsVertical().x--;
		} else {
			do {
				b.getStyle().getCoords().x++;
			} while (canDrop(b));
			b.getStyle().getCoords().x--;
		} 
	}

	private void moveMaxDown(PexesoButton b) {
		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			do {
				b.getStyle().getCoordsVertical().y++;
			} while (canDrop(b));
			b.getStyle().getCoordsVertical().y--;
		} else {
			do {
				b.getStyle().getCoords().y++;
			} while (canDrop(b));
			b.getStyle().getCoords().y--;
		} 
	}

	/**
	 * Where a button lies relative to the central panel, as worked out by resolveButtonPosition
	 * and used by fitToCenter.
	 */
	private enum RelativeToCenter {
		FITS, TOP, BOTTOM, LEFT, RIGHT, TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT;
	}

	/**
	 * Tests rows before columns. A button above the panel top is TOP, TOP_LEFT or TOP_RIGHT
	 * depending on x; one below the panel bottom is a BOTTOM variant; otherwise it is LEFT, RIGHT
	 * or FITS. Example with the panel at (10,5), size (8,6): a button at (4,2) gives 5-2>0 and
	 * 10-4>0, so TOP_LEFT.
	 */
	private RelativeToCenter resolveButtonPosition(PexesoButton button) {
		Point centralPanelPos = CenterPanel.getCoords();
		Point centralPanelSize = CenterPanel.getSize();
		Point buttonPos = button.getStyle().getCoords();

		if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
			buttonPos = button.getStyle().getCoordsVertical();
		}
		if (centralPanelPos.y - buttonPos.y > 0) {

			if (centralPanelPos.x - buttonPos.x > 0) {
				return RelativeToCenter.TOP_LEFT;
			}

			if (centralPanelPos.x + centralPanelSize.x - buttonPos.x < 0) {
				return RelativeToCenter.TOP_RIGHT;
			}

			return RelativeToCenter.TOP;
		}

		if (centralPanelPos.y + centralPanelSize.y - buttonPos.y < 0) {

			if (centralPanelPos.x - buttonPos.x > 0) {
				return RelativeToCenter.BOTTOM_LEFT;
			}

			if (centralPanelPos.x + centralPanelSize.x - buttonPos.x < 0) {
				return RelativeToCenter.BOTTOM_RIGHT;
			}

			return RelativeToCenter.BOTTOM;

		}

		if (centralPanelPos.x - buttonPos.x > 0) {
			return RelativeToCenter.LEFT;
		}

		if (centralPanelPos.x + centralPanelSize.x - buttonPos.x < 0) {
			return RelativeToCenter.RIGHT;
		}

		return RelativeToCenter.FITS;
	}

	/**
	 * Shifts the horizontal coordinates one button width to the right before pulling toward the
	 * panel.
	 */
	@Deprecated
	private Point dropRight(PexesoButton button, Point size) {
		button.getStyle().getCoords().x += size.x;
		fitToCenter(button);
		return button.getStyle().getCoords();
	}

	@Deprecated
	private Point dropDown(PexesoButton button, Point size) {
		button.getStyle().getCoords().y += size.y;
		fitToCenter(button);
		return button.getStyle().getCoords();
	}

	/**
	 * Used while dragging: only other visible buttons count, and the panel and screen edges are
	 * not checked.
	 */
	private boolean canDrop(PexesoButton draggedButton) {
		for (PexesoButton pb : mButtons) {
			if (!pb.getStyle().isVisible()) {
				continue;
			}
			if (pb.equals(draggedButton))
				continue;
			if (pb.intersectWith(draggedButton)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rejects in a fixed order: panel overlap first, then the screen edge, then any other visible
	 * button.
	 */
	private boolean canDropWhenPositioningAutoCoords(PexesoButton draggedButton) {

		if(intersectsWithCenterPanel(draggedButton)){
			return false;
		}

		// over screen edge
		if (draggedButton.overScreenEdge(mViewGroup)) {
			return false;
		}

		for (PexesoButton pb : mButtons) {

			if (!pb.getStyle().isVisible()) {
				continue;
			}
			if (pb.equals(draggedButton))
				continue;
			if (pb.intersectWith(draggedButton)) {
				return false;
			}
		}
		return true;
	}
	
	
	// 0 = hits the center panel, 1 = over screen edge, 2 = overlaps another button, 3 = free
	public int canDropWhenPositioningAutoCoordsShop(PexesoButton draggedButton) {

		
		// The panel test comes first, so a cell that both hits the panel and crosses the edge
		// reports 0, and the Shop scan does not wrap to the next row there.
		if(intersectsWithCenterPanel(draggedButton)){
			return 0;
		}

		// over screen edge
		if (draggedButton.overScreenEdgeShop(mViewGroup)) {
			return 1;
		}

		for (PexesoButton pb : mButtons) {

			if (!pb.getStyle().isVisible()) {
				continue;
			}
			if (pb.equals(draggedButton))
				continue;
			if (pb.intersectWith(draggedButton)) {
				return 2;
			}
		}
		return 3;
	}

	/**
	 * Shifts by twice the width minus one to test the far column the button would reach one cell
	 * to the right, and undoes the shift in finally so the coordinates come back even if the edge
	 * test throws.
	 */
	@Deprecated
	private boolean fitsRight(PexesoButton draggedButton, Point size) {

		boolean canMoveRight = false;

		draggedButton.getStyle().getCoords().x += (size.x * 2 - 1);

		try {
			// over screen edge
			Point raster = Coordinator.i().getRaster();
			if (draggedButton.overScreenEdge(draggedButton.dpX() * raster.x, draggedButton.dpY() * raster.y, mViewGroup)) {
				canMoveRight = false;
			} else {
				canMoveRight = true;
			}
		} finally {
			draggedButton.getStyle().getCoords().x -= (size.x * 2 - 1);
		}
		return canMoveRight;
	}
	
	/**
	 * The early return from inside try still runs the finally block, so the one-cell shift is
	 * always undone.
	 */
	@Deprecated
	private boolean canDropRight(PexesoButton draggedButton, Point size) {

		boolean canMoveRight = true;

		draggedButton.getStyle().getCoords().x += size.x;

		try {
			
			if(intersectsWithCenterPanel(draggedButton)){
				return false;
			}

			for (PexesoButton pb : mButtons) {
				if (pb.equals(draggedButton))
					continue;
				if (pb.intersectWith(draggedButton)) {
					canMoveRight = false;
					break;
				}
			}
		} finally {
			draggedButton.getStyle().getCoords().x -= size.x;
		}
		return canMoveRight;
	}
	
	
	/**
	 * Tests one cell to the left against the screen edge only, restoring the coordinates
	 * afterward.
	 */
	@Deprecated
	private boolean fitsLeft(PexesoButton draggedButton, Point size) {

		boolean canMoveLeft = false;

		draggedButton.getStyle().getCoords().x -= size.x;

		try {
			// over screen edge
			Point raster = Coordinator.i().getRaster();
			if (draggedButton.overScreenEdge(draggedButton.dpX() * raster.x, draggedButton.dpY() * raster.y, mViewGroup)) {
				canMoveLeft = false;
			} else {
				canMoveLeft = true;
			}
		} finally {
			draggedButton.getStyle().getCoords().x += size.x;
		}
		return canMoveLeft;
	}
	
	@Deprecated
	private boolean canDropLeft(PexesoButton draggedButton, Point size) {

		boolean canMoveLeft = true;

		draggedButton.getStyle().getCoords().x -= size.x;

		try {
			
			if(intersectsWithCenterPanel(draggedButton)){
				return false;
			}
			
			for (PexesoButton pb : mButtons) {
				if (pb.equals(draggedButton))
					continue;
				if (pb.intersectWith(draggedButton)) {
					canMoveLeft = false;
					break;
				}
			}
		} finally {
			draggedButton.getStyle().getCoords().x += size.x;
		}
		return canMoveLeft;
	}

	/**
	 * Tests one cell up against the screen edge only; finally restores the y coordinate.
	 */
	@Deprecated
	private boolean fitsUp(PexesoButton draggedButton, Point size) {

		boolean canMoveUp = false;

		draggedButton.getStyle().getCoords().y -= size.y;

		try {
			// over screen edge
			Point raster = Coordinator.i().getRaster();
			if (draggedButton.overScreenEdge(draggedButton.dpX() * raster.x, draggedButton.dpY() * raster.y, mViewGroup)) {
				canMoveUp = false;
			} else {
				canMoveUp = true;
			}
		} finally {
			draggedButton.getStyle().getCoords().y += size.y;
		}
		return canMoveUp;
	}
	
	@Deprecated
	private boolean canDropUp(PexesoButton draggedButton, Point size) {

		boolean canMoveUp = true;

		draggedButton.getStyle().getCoords().y -= size.y;

		try {
			
			if(intersectsWithCenterPanel(draggedButton)){
				return false;
			}
			
			for (PexesoButton pb : mButtons) {
				if (pb.equals(draggedButton))
					continue;
				if (pb.intersectWith(draggedButton)) {
					canMoveUp = false;
					break;
				}
			}
		} finally {
			draggedButton.getStyle().getCoords().y += size.y;
		}
		return canMoveUp;
	}

	/**
	 * Like fitsRight, shifts by twice the height minus one to test the bottom of the next row,
	 * then restores it.
	 */
	@Deprecated
	private boolean fitsDown(PexesoButton draggedButton, Point size) {

		boolean canMoveDown = false;

		draggedButton.getStyle().getCoords().y += (size.y * 2 - 1);

		try {
			// over screen edge
			Point raster = Coordinator.i().getRaster();
			if (draggedButton.overScreenEdge(draggedButton.dpX() * raster.x, draggedButton.dpY() * raster.y, mViewGroup)) {
				canMoveDown = false;
			} else {
				canMoveDown = true;
			}
		} finally {
			draggedButton.getStyle().getCoords().y -= (size.y * 2 - 1);
		}
		return canMoveDown;
	}
	
	@Deprecated
	private boolean canDropDown(PexesoButton draggedButton, Point size) {

		boolean canMoveDown = true;

		draggedButton.getStyle().getCoords().y += size.y;

		try {
			
			if(intersectsWithCenterPanel(draggedButton)){
				return false;
			}
			
			for (PexesoButton pb : mButtons) {
				if (pb.equals(draggedButton))
					continue;
				if (pb.intersectWith(draggedButton)) {
					canMoveDown = false;
					break;
				}
			}
		} finally {
			draggedButton.getStyle().getCoords().y -= size.y;
		}
		return canMoveDown;
	}
	
	/**
	 * Layout editing needs all of these: an Orders or Bill screen, the editing preference on, a
	 * screen class whose name does not contain "Dialog", and the left pane not in transfer mode.
	 */
	private boolean uiEditingAvailable() {
    	if (!(mRightPanelClass == OrdersFragment.class || mRightPanelClass == BillFragment.class)) {
    			return false;
    	}
    	if(!PrefUtils.canEditUI()){
    		return false;
    	}
    	if (mRightPanelClass.getSimpleName().contains("Dialog") || LeftPaneFragment.sIsInTransferMode) {
    		return false;
    	}
    	return true;
    }

	/**
	 * Works on a clone with the same id, so the tracked button's action is untouched. Action types
	 * 2 and 5 become bill or group editing, depending on the temp_account key; type 6 becomes item
	 * editing unless is_space is set. The action is only replaced when the editUI flag was not
	 * already set, and the listener receives the clone either way.
	 */
	public void onLongClickTriggerEditMode(PexesoButton button) {
		if (!uiEditingAvailable()) {
			return;
		}
		if (mDragModeActivated) {
			return;
		}

		// A clone that fails returns null, and then nothing is sent to the listener.
		PexesoButtonProperties props = button.getStyle().clone();
		if (props == null) {
			return;
		}
		PexesoButton editButton = new PexesoButton(mViewGroup.getContext(), props);
		editButton.getStyle().setId(button.getStyle().getId());
		editButton.redraw();

		switch (button.getStyle().getAction().getType()) {
		case 2:
		case 5:
			if (!PexesoActivity.editUI) {
				PexesoActivity.editUI = true;
				if (button.getStyle().getAction().containsKey("temp_account")) {
					editButton.getStyle().setAction(ActionFactory.UI.editBill(editButton.getStyle()));
				} else {
					editButton.getStyle().setAction(ActionFactory.UI.editGroup(editButton.getStyle()));
				}
			}
			break;
		case 6:
			if (!PexesoActivity.editUI) {
				PexesoActivity.editUI = true;
				boolean isSpace = false;
				try {
					// A missing or unreadable is_space value counts as false, so the item editor
					// is opened.
					isSpace = button.getStyle().getAction().getBoolean("is_space");
				} catch (Exception e) {
				}
				if (!isSpace) {
					editButton.getStyle().setAction(ActionFactory.UI.editItem(editButton.getStyle()));
				} else {
					editButton.getStyle().setAction(ActionFactory.noAction());
				}
			}
			break;
		}
		mHierarchyListener.onClick(editButton);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(!checkDevice){
			checkDevice = true;
		}
		PexesoButton button = (PexesoButton) v;

		boolean canDrag = mDragModeActivated && button.getStyle().canDrag();

		App.log("ACTION", event.toString());
		App.log(mPrev.toString() + " |x: " + event.getX() + " y: " + event.getY() + " | millis: " + mMillisCounter);

		// Any event other than DOWN that stays within 8 px of the down point adds the full time
		// since DOWN, not since the previous event. Example: moves at 100 ms and 200 ms add up to
		// 300. Moving farther away resets the counter.
		if (event.getAction() != MotionEvent.ACTION_DOWN && Math.abs(mPrev.x - event.getX()) < 8 && Math.abs(mPrev.y - event.getY()) < 8) {
			mMillisCounter += System.currentTimeMillis() - mPrevClickTime;
		} else {
			mMillisCounter = 0;
		}

		// The counter is reset after it fires, and mEditModeActivated makes the coming UP skip the
		// normal click.
		if (mMillisCounter > PrefUtils.getLongClickInt()) {
			onLongClickTriggerEditMode(button);
			mMillisCounter = 0;	
			mEditModeActivated = true;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (mRightPanelClass == EditBillFragment.class  ) {
				mLeftPaneOffset = new Point(0, 0);
			}
			button.onTouch(true);

			// Records the grab point, time and start position that the later MOVE and UP events
			// rely on.
			mPrev = new Point((int) event.getX(), (int) event.getY());
			mPrevClickTime = System.currentTimeMillis();
			mFirst = new Point((int) button.getX(), (int) button.getY());
			if (mDragModeActivated) {
				setTopZ_IndexAndHideOthers(button, true);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mRightPanelClass == EditBillFragment.class ) {
				mLeftPaneOffset = new Point(0, 0);
			}
			// isHover is read before onTouch(false) clears the touch state, because the click
			// decision depends on the finger still being over the button.
			boolean isHover = button.isHover();
			button.onTouch(false);
			if (canDrag) {
				setTopZ_IndexAndHideOthers(button, false);
				// A drop onto another button sends the button back to where it was at DOWN.
				if (!canDrop(button)) {
					button.drop(mFirst.x, mFirst.y, true);
				}
			} else { // !canDrag
				// On Bill and Orders screens the UP that ends a long press only clears the flag,
				// so edit mode and a click do not both fire.
				if (mEditModeActivated && (mRightPanelClass.equals(BillFragment.class) || mRightPanelClass.equals(OrdersFragment.class))) {
					mEditModeActivated = false;
					break;
				}
				App.log("button " + button.toString());
				if (button.getStyle().getAction() != null && isHover) {
					// A selected button sends a clone whose action carries the bill_id from its
					// current action, leaving the original action as it is.
					if (button.isSelected()) {

						PexesoButtonProperties props = button.getStyle().clone();
						PexesoButton editButton = new PexesoButton(mViewGroup.getContext(), props);
						editButton.redraw();
						editButton.getStyle().setAction(
								ActionFactory.BillAction.billSelectedInTransferMode(button.getStyle().getAction().getInt("bill_id")));
						mHierarchyListener.onClick(editButton);

					} else {
						App.log("button " + button.toString());
						mHierarchyListener.onClick(button);
					}

				} else if (button.getStyle().getAction() == null && isHover) {

					// Buttons without an action get one built from storage according to their
					// visual type, are cached through updateButtonProperties, and are then
					// dispatched.
					if (button.getStyle().getButtonVisualType() == PexesoButtonProperties.BILL) {
						Bill bill = AppStorage.BillHandler.getBillByPropertiesID(button.getStyle().getId());
						if (bill != null) {
							Action action = ActionFactory.Account.billDetail(bill);
							button.getStyle().setAction(action);
							MyCache.ScreenConfigHandler.updateButtonProperties(button, bill);
							mHierarchyListener.onClick(button);
						}
					} else if (button.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM) {
						List<PriceListItem> listOfPrice = AppStorage.PriceListItemHandler.getPriceItemsByProperties(button.getStyle().getId());
						if (listOfPrice != null && !listOfPrice.isEmpty()) {
							for (PriceListItem item : listOfPrice) {
								// Each price item whose screen name equals the button text sets
								// the action and fires a click, so two matching items give two
								// clicks.
								if (item.getNameOnScreen().equals(button.getStyle().getText())) {
									// Prices are negated. The special price falls back to the
									// regular price when it is null, so a regular price of 50
									// gives -50.0 for both.
									Action action = ActionFactory.Account.setPrice(item.getId(),
											item.getPrice().doubleValue() * -1.0, item.isSpecialPriceOn(),
											(item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue() * -1.0, item.getVatID(), item.getVat());
									if (item.isPriceOnDemand()) {
										action.addToBundle("price_on_demand", true);
									}
									button.getStyle().setAction(action);	
									MyCache.ScreenConfigHandler.updateButtonProperties(button, item);
									mHierarchyListener.onClick(button);
								}
							}
						} else {
							// With no item linked to the properties id, the item is loaded by the
							// describing property id instead.
							PriceListItem item = AppStorage.PriceListItemHandler.getItem(button.getStyle().getDescribingPropertyId());
							if (item != null) {
								Action action = ActionFactory.Account.setPrice(item.getId(),
										item.getPrice().doubleValue() * -1.0, item.isSpecialPriceOn(),
										(item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue() * -1.0, item.getVatID(), item.getVat());
								if (item.isPriceOnDemand()) {
									action.addToBundle("price_on_demand", true);
								}
								button.getStyle().setAction(action);
								MyCache.ScreenConfigHandler.updateButtonProperties(button, item);
								mHierarchyListener.onClick(button);
							}
						}
					} else if (button.getStyle().getButtonVisualType() == PexesoButtonProperties.GROUP) {
						List<Group> listOfPrice = AppStorage.GroupHandler.getPriceItemsByProperties(button.getStyle().getId());
						if (listOfPrice != null) {
							for (Group item : listOfPrice) {
								if (item.getName().equals(button.getStyle().getText())) {
									// Group buttons open the group by its id; the -1 and false
									// arguments are passed as given.
									Action action = ActionFactory.UI.createGroup(-1,
											false, item.getGroupID());
									
									button.getStyle().setAction(action);	
									MyCache.ScreenConfigHandler.updateButtonProperties(button, item);
									mHierarchyListener.onClick(button);
								}
							}
						}	
					} 

				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mRightPanelClass == SectionFragment.class || mRightPanelClass == BillFragment.class ) {
				mLeftPaneOffset = new Point(0, 0);
			}
			// The new position is the raw screen point minus the grab offset and the left pane
			// offset. Example: rawX 500, grab x 20 and pane offset 100 give x = 380.
			int x = (int) (event.getRawX() - mPrev.x - mLeftPaneOffset.x + mScrollOffsetX);
			int y = (int) (event.getRawY() - mPrev.y - mLeftPaneOffset.y );

			if (mDragModeActivated) {
				if (canDrag) {
					// Positions past the screen edge are ignored, so the button stays at its last
					// valid spot.
					if (!button.overScreenEdge(x, y, mViewGroup)) {
						App.log("dropping");
						button.drop(x, y, false);
					}
				} else {
					if (!button.intersectWithRect(x, y, 0, 0)) {
						App.log("on touching");
						button.onTouch(false);
					}
				}
			}
			break;

		}
		// Returning true consumes every event, so the button's own view handling does not receive
		// these touches.
		return true;
	}

	/**
	 * A long press on the container flips drag mode, but only where editing is allowed. Leaving
	 * drag mode reports the current button list to the listener. Entering it shifts the
	 * Coordinator offset by +3 x and -3 y, and nothing here reverses that shift when drag mode
	 * ends.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (uiEditingAvailable()) {
			if (mDragModeActivated) {
				mHierarchyListener.configChanged(mButtons, true);
			} else {
				int offsetHorizontally = Coordinator.i().getOffset().x;
				int offsetVertically = Coordinator.i().getOffset().y;
				Coordinator.i().setOffset(offsetHorizontally + 3, offsetVertically - 3);
			}
			setDragModeActivated(!mDragModeActivated);
		}

		// Returns false, so the long click is not consumed.
		return false;
	}

	/**
	 * Empties only the list; the views stay attached to the view group.
	 */
	@Deprecated
	public void clearHierarchy() {
		mButtons.clear();
	}

	@Deprecated
	public ViewGroup getViewGroup() {
		return mViewGroup;
	}
}
