/*
 * Holds fixed tables of attribute names, one String array per widget, layout or resource group,
 * with no methods or logic. Code reads them by field and index. A leading "android_" marks one
 * form of name, and both forms can sit in one array, as android_fontFamily and fontFamily in
 * TextAppearance do. In the arrays checked, entries run in ascending character order, where
 * capitals and '_' come before lowercase letters. Many names recur across arrays, and some arrays
 * repeat others, so an edit to one table does not carry over to another.
 */
package com.bytedance.ttgame.tob.packer.profile;

/**
 * Interface fields are implicitly public, static and final, so any implementing class can use
 * these names unqualified. An entry's index is its position, so inserting a name shifts every
 * later index.
 */
public interface StyleableAttrs {
	/**
	 * Three entries, at indices 0 to 2. android_id also appears in MenuItem, MenuGroup,
	 * ConstraintLayoutParams and ImageButtonItem.
	 */
	public static final String[] ViewStub = { "android_id" , "android_inflatedId" , "android_layout" };
	/**
	 * Mixes one prefixed name with two plain ones. The prefix alone, not the rest of the name,
	 * sets the form.
	 */
	public static final String[] ViewBackground = { "android_background" , "backgroundTint" , "backgroundTintMode" };
	/**
	 * android_theme and theme are separate entries, at indices 1 and 4.
	 */
	public static final String[] ThemeViewGroup = { "android_focusable" , "android_theme" , "paddingEnd" , "paddingStart" , "theme" };
	/**
	 * 29 entries. titleMarginTop comes before titleMargins because 'T' sorts before 's', and
	 * titleMargin comes before titleMarginBottom because a prefix sorts first.
	 */
	public static final String[] Toolbar = { "android_gravity" , "android_minHeight" , "buttonGravity" , "collapseContentDescription" , "collapseIcon" , "contentInsetEnd" , "contentInsetEndWithActions" , "contentInsetLeft" , "contentInsetRight" , "contentInsetStart" , "contentInsetStartWithNavigation" , "logo" , "logoDescription" , "maxButtonHeight" , "navigationContentDescription" , "navigationIcon" , "popupTheme" , "subtitle" , "subtitleTextAppearance" , "subtitleTextColor" , "title" , "titleMargin" , "titleMarginBottom" , "titleMarginEnd" , "titleMarginStart" , "titleMarginTop" , "titleMargins" , "titleTextAppearance" , "titleTextColor" };
	/**
	 * 13 entries. fontFamily and textAllCaps also appear in AppCompatTextHelper.
	 */
	public static final String[] TextAppearance = { "android_fontFamily" , "android_shadowColor" , "android_shadowDx" , "android_shadowDy" , "android_shadowRadius" , "android_textColor" , "android_textColorHint" , "android_textColorLink" , "android_textSize" , "android_textStyle" , "android_typeface" , "fontFamily" , "textAllCaps" };
	/**
	 * android_textOff precedes android_textOn because 'f' sorts before 'n'. android_thumb is
	 * shared with SeekBarTint.
	 */
	public static final String[] SwitchCompat = { "android_textOff" , "android_textOn" , "android_thumb" , "showText" , "splitTrack" , "switchMinWidth" , "switchPadding" , "switchTextAppearance" , "thumbTextPadding" , "thumbTint" , "thumbTintMode" , "track" , "trackTint" , "trackTintMode" };
	/**
	 * A single entry, so index 0 is the only valid one.
	 */
	public static final String[] DrawableLayer = { "android_drawable" };
	/**
	 * Holds the same six names in the same order as AnimatedSelectorStates. They are two distinct
	 * arrays, so changing one leaves the other as it is.
	 */
	public static final String[] AnimatedStateList = { "android_constantSize" , "android_dither" , "android_enterFadeDuration" , "android_exitFadeDuration" , "android_variablePadding" , "android_visible" };
	/**
	 * popupTheme also appears in Toolbar and ActionBarStyleable, and android_popupBackground in
	 * PopupWindow.
	 */
	public static final String[] AppCompatSpinner = { "android_dropDownWidth" , "android_entries" , "android_popupBackground" , "android_prompt" , "popupTheme" };
	/**
	 * 17 entries, with four prefixed names first. android_focusable also appears in
	 * ThemeViewGroup.
	 */
	public static final String[] SearchView = { "android_focusable" , "android_imeOptions" , "android_inputType" , "android_maxWidth" , "closeIcon" , "commitIcon" , "defaultQueryHint" , "goIcon" , "iconifiedByDefault" , "layout" , "queryBackground" , "queryHint" , "searchHintIcon" , "searchIcon" , "submitBackground" , "suggestionRowLayout" , "voiceIcon" };
	/**
	 * 11 entries. android_orientation here is the same name used in several layout tables.
	 */
	public static final String[] RecyclerView = { "android_descendantFocusability" , "android_orientation" , "fastScrollEnabled" , "fastScrollHorizontalThumbDrawable" , "fastScrollHorizontalTrackDrawable" , "fastScrollVerticalThumbDrawable" , "fastScrollVerticalTrackDrawable" , "layoutManager" , "reverseLayout" , "spanCount" , "stackFromEnd" };
	/**
	 * Two plain names, at indices 0 and 1.
	 */
	public static final String[] AlertDialogSpacing = { "paddingBottomNoButtons" , "paddingTopNoTitle" };
	/**
	 * The underscores inside state_above_anchor are not the "android_" prefix. Only that exact
	 * leading text marks the prefixed form.
	 */
	public static final String[] PopupWindowState = { "state_above_anchor" };
	public static final String[] PopupWindow = { "android_popupAnimationStyle" , "android_popupBackground" , "overlapAnchor" };
	/**
	 * android_windowAnimationStyle also appears in AppTheme.
	 */
	public static final String[] MenuView = { "android_headerBackground" , "android_horizontalDivider" , "android_itemBackground" , "android_itemIconDisabledAlpha" , "android_itemTextAppearance" , "android_verticalDivider" , "android_windowAnimationStyle" , "preserveIconSpacing" , "subMenuArrow" };
	/**
	 * 23 entries. alphabeticModifiers sorts before android_alphabeticShortcut because 'l' precedes
	 * 'n', so prefixed names do not always lead.
	 */
	public static final String[] MenuItem = { "actionLayout" , "actionProviderClass" , "actionViewClass" , "alphabeticModifiers" , "android_alphabeticShortcut" , "android_checkable" , "android_checked" , "android_enabled" , "android_icon" , "android_id" , "android_menuCategory" , "android_numericShortcut" , "android_onClick" , "android_orderInCategory" , "android_title" , "android_titleCondensed" , "android_visible" , "contentDescription" , "iconTint" , "iconTintMode" , "numericModifiers" , "showAsAction" , "tooltipText" };
	/**
	 * Five of its six names also appear in MenuItem. Only android_checkableBehavior is unique to
	 * this table.
	 */
	public static final String[] MenuGroup = { "android_checkableBehavior" , "android_enabled" , "android_id" , "android_menuCategory" , "android_orderInCategory" , "android_visible" };
	/**
	 * Two offsets, at indices 0 and 1.
	 */
	public static final String[] ListPopupWindow = { "android_dropDownHorizontalOffset" , "android_dropDownVerticalOffset" };
	/**
	 * android_layout_gravity also appears in FrameLayoutParams and ConstraintLayoutChild.
	 */
	public static final String[] LinearLayoutParams = { "android_layout_gravity" , "android_layout_height" , "android_layout_weight" , "android_layout_width" };
	/**
	 * Nine entries. Its android_orientation is also the sole entry of LinearLayoutOrientation.
	 */
	public static final String[] LinearLayoutCompat = { "android_baselineAligned" , "android_baselineAlignedChildIndex" , "android_gravity" , "android_orientation" , "android_weightSum" , "divider" , "dividerPadding" , "measureWithLargestChild" , "showDividers" };
	public static final String[] LinearLayoutOrientation = { "android_orientation" };
	public static final String[] GradientColorItem = { "android_color" , "android_offset" };
	/**
	 * Twelve prefixed names and no plain ones.
	 */
	public static final String[] GradientColor = { "android_centerColor" , "android_centerX" , "android_centerY" , "android_endColor" , "android_endX" , "android_endY" , "android_gradientRadius" , "android_startColor" , "android_startX" , "android_startY" , "android_tileMode" , "android_type" };
	/**
	 * The five prefixed names fill indices 0 to 4, and their plain twins fill 5 to 9. For example,
	 * android_font is at 0 and font is at 5.
	 */
	public static final String[] FontFamilyFont = { "android_font" , "android_fontStyle" , "android_fontVariationSettings" , "android_fontWeight" , "android_ttcIndex" , "font" , "fontStyle" , "fontVariationSettings" , "fontWeight" , "ttcIndex" };
	/**
	 * Six plain names with no prefixed form.
	 */
	public static final String[] FontFamily = { "fontProviderAuthority" , "fontProviderCerts" , "fontProviderFetchStrategy" , "fontProviderFetchTimeout" , "fontProviderPackage" , "fontProviderQuery" };
	/**
	 * Eight plain names. color here has no prefixed counterpart.
	 */
	public static final String[] DrawerArrow = { "arrowHeadLength" , "arrowShaftLength" , "barLength" , "color" , "drawableSize" , "gapBetweenBars" , "spinBars" , "thickness" };
	public static final String[] ConstraintLayoutChild = { "android_layout_gravity" , "layout_anchor" , "layout_anchorGravity" , "layout_behavior" , "layout_dodgeInsetEdges" , "layout_insetEdge" , "layout_keyline" };
	public static final String[] ConstraintLayoutState = { "keylines" , "statusBarBackground" };
	/**
	 * Starts with 27 prefixed names. ConstraintSetParams keeps only five of them but shares the
	 * plain names that follow.
	 */
	public static final String[] ConstraintLayoutParams = { "android_alpha" , "android_elevation" , "android_id" , "android_layout_height" , "android_layout_marginBottom" , "android_layout_marginEnd" , "android_layout_marginLeft" , "android_layout_marginRight" , "android_layout_marginStart" , "android_layout_marginTop" , "android_layout_width" , "android_maxHeight" , "android_maxWidth" , "android_minHeight" , "android_minWidth" , "android_orientation" , "android_rotation" , "android_rotationX" , "android_rotationY" , "android_scaleX" , "android_scaleY" , "android_transformPivotX" , "android_transformPivotY" , "android_translationX" , "android_translationY" , "android_translationZ" , "android_visibility" , "barrierAllowsGoneWidgets" , "barrierDirection" , "chainUseRtl" , "constraint_referenced_ids" , "layout_constrainedHeight" , "layout_constrainedWidth" , "layout_constraintBaseline_creator" , "layout_constraintBaseline_toBaselineOf" , "layout_constraintBottom_creator" , "layout_constraintBottom_toBottomOf" , "layout_constraintBottom_toTopOf" , "layout_constraintCircle" , "layout_constraintCircleAngle" , "layout_constraintCircleRadius" , "layout_constraintDimensionRatio" , "layout_constraintEnd_toEndOf" , "layout_constraintEnd_toStartOf" , "layout_constraintGuide_begin" , "layout_constraintGuide_end" , "layout_constraintGuide_percent" , "layout_constraintHeight_default" , "layout_constraintHeight_max" , "layout_constraintHeight_min" , "layout_constraintHeight_percent" , "layout_constraintHorizontal_bias" , "layout_constraintHorizontal_chainStyle" , "layout_constraintHorizontal_weight" , "layout_constraintLeft_creator" , "layout_constraintLeft_toLeftOf" , "layout_constraintLeft_toRightOf" , "layout_constraintRight_creator" , "layout_constraintRight_toLeftOf" , "layout_constraintRight_toRightOf" , "layout_constraintStart_toEndOf" , "layout_constraintStart_toStartOf" , "layout_constraintTop_creator" , "layout_constraintTop_toBottomOf" , "layout_constraintTop_toTopOf" , "layout_constraintVertical_bias" , "layout_constraintVertical_chainStyle" , "layout_constraintVertical_weight" , "layout_constraintWidth_default" , "layout_constraintWidth_max" , "layout_constraintWidth_min" , "layout_constraintWidth_percent" , "layout_editor_absoluteX" , "layout_editor_absoluteY" , "layout_goneMarginBottom" , "layout_goneMarginEnd" , "layout_goneMarginLeft" , "layout_goneMarginRight" , "layout_goneMarginStart" , "layout_goneMarginTop" };
	public static final String[] EmptyViewContent = { "content" , "emptyVisibility" };
	/**
	 * Has the plain names of ConstraintLayoutParams plus constraintSet and
	 * layout_optimizationLevel. constraintSet sorts before constraint_referenced_ids because 'S'
	 * precedes '_'.
	 */
	public static final String[] ConstraintSetParams = { "android_maxHeight" , "android_maxWidth" , "android_minHeight" , "android_minWidth" , "android_orientation" , "barrierAllowsGoneWidgets" , "barrierDirection" , "chainUseRtl" , "constraintSet" , "constraint_referenced_ids" , "layout_constrainedHeight" , "layout_constrainedWidth" , "layout_constraintBaseline_creator" , "layout_constraintBaseline_toBaselineOf" , "layout_constraintBottom_creator" , "layout_constraintBottom_toBottomOf" , "layout_constraintBottom_toTopOf" , "layout_constraintCircle" , "layout_constraintCircleAngle" , "layout_constraintCircleRadius" , "layout_constraintDimensionRatio" , "layout_constraintEnd_toEndOf" , "layout_constraintEnd_toStartOf" , "layout_constraintGuide_begin" , "layout_constraintGuide_end" , "layout_constraintGuide_percent" , "layout_constraintHeight_default" , "layout_constraintHeight_max" , "layout_constraintHeight_min" , "layout_constraintHeight_percent" , "layout_constraintHorizontal_bias" , "layout_constraintHorizontal_chainStyle" , "layout_constraintHorizontal_weight" , "layout_constraintLeft_creator" , "layout_constraintLeft_toLeftOf" , "layout_constraintLeft_toRightOf" , "layout_constraintRight_creator" , "layout_constraintRight_toLeftOf" , "layout_constraintRight_toRightOf" , "layout_constraintStart_toEndOf" , "layout_constraintStart_toStartOf" , "layout_constraintTop_creator" , "layout_constraintTop_toBottomOf" , "layout_constraintTop_toTopOf" , "layout_constraintVertical_bias" , "layout_constraintVertical_chainStyle" , "layout_constraintVertical_weight" , "layout_constraintWidth_default" , "layout_constraintWidth_max" , "layout_constraintWidth_min" , "layout_constraintWidth_percent" , "layout_editor_absoluteX" , "layout_editor_absoluteY" , "layout_goneMarginBottom" , "layout_goneMarginEnd" , "layout_goneMarginLeft" , "layout_goneMarginRight" , "layout_goneMarginStart" , "layout_goneMarginTop" , "layout_optimizationLevel" };
	public static final String[] CompoundButton = { "android_button" , "buttonTint" , "buttonTintMode" };
	/**
	 * alpha (index 0) and android_alpha (index 1) are distinct entries. alpha sorts first because
	 * 'l' precedes 'n'.
	 */
	public static final String[] ColorStateListItem = { "alpha" , "android_alpha" , "android_color" };
	/**
	 * 13 entries, two of them prefixed size limits.
	 */
	public static final String[] CardView = { "android_minHeight" , "android_minWidth" , "cardBackgroundColor" , "cardCornerRadius" , "cardElevation" , "cardMaxElevation" , "cardPreventCornerOverlap" , "cardUseCompatPadding" , "contentPadding" , "contentPaddingBottom" , "contentPaddingLeft" , "contentPaddingRight" , "contentPaddingTop" };
	public static final String[] StackingLayout = { "allowStacking" };
	/**
	 * android_windowAnimationStyle and android_windowIsFloating are its only prefixed names. They
	 * sit between alertDialogTheme and autoCompleteTextViewStyle.
	 */
	public static final String[] AppTheme = { "actionBarDivider" , "actionBarItemBackground" , "actionBarPopupTheme" , "actionBarSize" , "actionBarSplitStyle" , "actionBarStyle" , "actionBarTabBarStyle" , "actionBarTabStyle" , "actionBarTabTextStyle" , "actionBarTheme" , "actionBarWidgetTheme" , "actionButtonStyle" , "actionDropDownStyle" , "actionMenuTextAppearance" , "actionMenuTextColor" , "actionModeBackground" , "actionModeCloseButtonStyle" , "actionModeCloseDrawable" , "actionModeCopyDrawable" , "actionModeCutDrawable" , "actionModeFindDrawable" , "actionModePasteDrawable" , "actionModePopupWindowStyle" , "actionModeSelectAllDrawable" , "actionModeShareDrawable" , "actionModeSplitBackground" , "actionModeStyle" , "actionModeWebSearchDrawable" , "actionOverflowButtonStyle" , "actionOverflowMenuStyle" , "activityChooserViewStyle" , "alertDialogButtonGroupStyle" , "alertDialogCenterButtons" , "alertDialogStyle" , "alertDialogTheme" , "android_windowAnimationStyle" , "android_windowIsFloating" , "autoCompleteTextViewStyle" , "borderlessButtonStyle" , "buttonBarButtonStyle" , "buttonBarNegativeButtonStyle" , "buttonBarNeutralButtonStyle" , "buttonBarPositiveButtonStyle" , "buttonBarStyle" , "buttonStyle" , "buttonStyleSmall" , "checkboxStyle" , "checkedTextViewStyle" , "colorAccent" , "colorBackgroundFloating" , "colorButtonNormal" , "colorControlActivated" , "colorControlHighlight" , "colorControlNormal" , "colorError" , "colorPrimary" , "colorPrimaryDark" , "colorSwitchThumbNormal" , "controlBackground" , "dialogCornerRadius" , "dialogPreferredPadding" , "dialogTheme" , "dividerHorizontal" , "dividerVertical" , "dropDownListViewStyle" , "dropdownListPreferredItemHeight" , "editTextBackground" , "editTextColor" , "editTextStyle" , "homeAsUpIndicator" , "imageButtonStyle" , "listChoiceBackgroundIndicator" , "listDividerAlertDialog" , "listMenuViewStyle" , "listPopupWindowStyle" , "listPreferredItemHeight" , "listPreferredItemHeightLarge" , "listPreferredItemHeightSmall" , "listPreferredItemPaddingLeft" , "listPreferredItemPaddingRight" , "panelBackground" , "panelMenuListTheme" , "panelMenuListWidth" , "popupMenuStyle" , "popupWindowStyle" , "radioButtonStyle" , "ratingBarStyle" , "ratingBarStyleIndicator" , "ratingBarStyleSmall" , "searchViewStyle" , "seekBarStyle" , "selectableItemBackground" , "selectableItemBackgroundBorderless" , "spinnerDropDownItemStyle" , "spinnerStyle" , "switchStyle" , "textAppearanceLargePopupMenu" , "textAppearanceListItem" , "textAppearanceListItemSecondary" , "textAppearanceListItemSmall" , "textAppearancePopupMenuHeader" , "textAppearanceSearchResultSubtitle" , "textAppearanceSearchResultTitle" , "textAppearanceSmallPopupMenu" , "textColorAlertDialogListItem" , "textColorSearchUrl" , "toolbarNavigationButtonStyle" , "toolbarStyle" , "tooltipForegroundColor" , "tooltipFrameBackground" , "viewInflaterClass" , "windowActionBar" , "windowActionBarOverlay" , "windowActionModeOverlay" , "windowFixedHeightMajor" , "windowFixedHeightMinor" , "windowFixedWidthMajor" , "windowFixedWidthMinor" , "windowMinWidthMajor" , "windowMinWidthMinor" , "windowNoTitle" };
	/**
	 * android_textAppearance also appears in TextViewDrawables. fontFamily and textAllCaps also
	 * appear in TextAppearance.
	 */
	public static final String[] AppCompatTextHelper = { "android_textAppearance" , "autoSizeMaxTextSize" , "autoSizeMinTextSize" , "autoSizePresetSizes" , "autoSizeStepGranularity" , "autoSizeTextType" , "firstBaselineToTopHeight" , "fontFamily" , "lastBaselineToBottomHeight" , "lineHeight" , "textAllCaps" };
	/**
	 * Seven entries. android_textAppearance is last, at index 6.
	 */
	public static final String[] TextViewDrawables = { "android_drawableBottom" , "android_drawableEnd" , "android_drawableLeft" , "android_drawableRight" , "android_drawableStart" , "android_drawableTop" , "android_textAppearance" };
	public static final String[] SeekBarTint = { "android_thumb" , "tickMark" , "tickMarkTint" , "tickMarkTintMode" };
	/**
	 * android_src and srcCompat are separate entries, at indices 0 and 1.
	 */
	public static final String[] ImageView = { "android_src" , "srcCompat" , "tint" , "tintMode" };
	public static final String[] TransitionSet = { "android_drawable" , "android_fromId" , "android_reversible" , "android_toId" };
	public static final String[] ImageButtonItem = { "android_drawable" , "android_id" };
	/**
	 * Same contents as AnimatedStateList, held in a separate array object.
	 */
	public static final String[] AnimatedSelectorStates = { "android_constantSize" , "android_dither" , "android_enterFadeDuration" , "android_exitFadeDuration" , "android_variablePadding" , "android_visible" };
	/**
	 * android_layout also appears in ViewStub.
	 */
	public static final String[] AlertDialogLayout = { "android_layout" , "buttonIconDimen" , "buttonPanelSideLayout" , "listItemLayout" , "listLayout" , "multiChoiceItemLayout" , "showTitle" , "singleChoiceItemLayout" };
	public static final String[] ActivityChooserView = { "expandActivityOverflowButtonDrawable" , "initialActivityCount" };
	/**
	 * Shares five names with ActionBarStyleable. closeItemLayout appears only here.
	 */
	public static final String[] ActionBar = { "background" , "backgroundSplit" , "closeItemLayout" , "height" , "subtitleTextStyle" , "titleTextStyle" };
	/**
	 * Length 0, so any indexed read throws ArrayIndexOutOfBoundsException, while a loop over it
	 * runs zero times.
	 */
	public static final String[] EmptyArray = {  };
	public static final String[] ViewMinWidth = { "android_minWidth" };
	/**
	 * A single entry, also present in LinearLayoutParams and ConstraintLayoutChild.
	 */
	public static final String[] FrameLayoutParams = { "android_layout_gravity" };
	/**
	 * 29 entries, plain names only. Its six contentInset names also appear in Toolbar.
	 */
	public static final String[] ActionBarStyleable  = { "background" , "backgroundSplit" , "backgroundStacked" , "contentInsetEnd" , "contentInsetEndWithActions" , "contentInsetLeft" , "contentInsetRight" , "contentInsetStart" , "contentInsetStartWithNavigation" , "customNavigationLayout" , "displayOptions" , "divider" , "elevation" , "height" , "hideOnContentScroll" , "homeAsUpIndicator" , "homeLayout" , "icon" , "indeterminateProgressStyle" , "itemPadding" , "logo" , "navigationMode" , "popupTheme" , "progressBarPadding" , "progressBarStyle" , "subtitle" , "subtitleTextStyle" , "title" , "titleTextStyle" };
}
