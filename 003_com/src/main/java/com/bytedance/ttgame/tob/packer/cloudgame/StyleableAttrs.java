/*
 * Named tables of attribute-name strings, each a String array constant of one interface, grouped
 * by widget, layout, drawable or theme. The code here only declares the arrays; nothing in it
 * reads, indexes or changes them. In several arrays a name prefixed android_ sits beside the
 * unprefixed name with the same base, and the two spellings count as separate entries. Many arrays
 * repeat names found in others instead of referring to them, so a name shared by several arrays
 * has to be edited in each array.
 */
package com.bytedance.ttgame.tob.packer.cloudgame;

/**
 * Because this is an interface, every field is implicitly public, static and final, and a class
 * that implements it can refer to the arrays without qualification.
 */
public interface StyleableAttrs {
    /**
     * It holds twenty-nine names, none of them prefixed; its six contentInset names, along with
     * logo, popupTheme, subtitle and title, recur in ToolbarAttrs.
     */
    public static final String[] ActionBarAttrs = {"background", "backgroundSplit", "backgroundStacked", "contentInsetEnd", "contentInsetEndWithActions", "contentInsetLeft", "contentInsetRight", "contentInsetStart", "contentInsetStartWithNavigation", "customNavigationLayout", "displayOptions", "divider", "elevation", "height", "hideOnContentScroll", "homeAsUpIndicator", "homeLayout", "icon", "indeterminateProgressStyle", "itemPadding", "logo", "navigationMode", "popupTheme", "progressBarPadding", "progressBarStyle", "subtitle", "subtitleTextStyle", "title", "titleTextStyle"};
    /**
     * Neither of its two names appears in any other array here.
     */
    public static final String[] ActionBarOverflowAttrs = {"expandActivityOverflowButtonDrawable", "initialActivityCount"};
    /**
     * Five of its six names also appear in ActionBarAttrs, and closeItemLayout is the one found
     * only here.
     */
    public static final String[] ActionModeAttrs = {"background", "backgroundSplit", "closeItemLayout", "height", "subtitleTextStyle", "titleTextStyle"};
    /**
     * It holds eight names, and android_layout is the only prefixed one; SearchViewAttrs keeps the
     * unprefixed layout as a separate entry.
     */
    public static final String[] AlertDialogAttrs = {"android_layout", "buttonIconDimen", "buttonPanelSideLayout", "listItemLayout", "listLayout", "multiChoiceItemLayout", "showTitle", "singleChoiceItemLayout"};
    /**
     * Neither of its two padding names appears elsewhere in this interface.
     */
    public static final String[] AlertDialogLayoutAttrs = {"paddingBottomNoButtons", "paddingTopNoTitle"};
    /**
     * This is a single-entry array whose name appears in no other array.
     */
    public static final String[] AllowStackingAttrs = {"allowStacking"};
    /**
     * It holds eleven names; fontFamily and textAllCaps also appear in TextAppearanceAttrs, and
     * android_textAppearance appears in TextViewDrawableAttrs.
     */
    public static final String[] AppCompatTextViewAttrs = {"android_textAppearance", "autoSizeMaxTextSize", "autoSizeMinTextSize", "autoSizePresetSizes", "autoSizeStepGranularity", "autoSizeTextType", "firstBaselineToTopHeight", "fontFamily", "lastBaselineToBottomHeight", "lineHeight", "textAllCaps"};
    /**
     * This is the largest array here, and only android_windowAnimationStyle and
     * android_windowIsFloating carry the prefix; order is case-sensitive, so dropDownListViewStyle
     * comes before dropdownListPreferredItemHeight because 'D' has a lower character code than
     * 'd'.
     */
    public static final String[] AppThemeAttrs = {"actionBarDivider", "actionBarItemBackground", "actionBarPopupTheme", "actionBarSize", "actionBarSplitStyle", "actionBarStyle", "actionBarTabBarStyle", "actionBarTabStyle", "actionBarTabTextStyle", "actionBarTheme", "actionBarWidgetTheme", "actionButtonStyle", "actionDropDownStyle", "actionMenuTextAppearance", "actionMenuTextColor", "actionModeBackground", "actionModeCloseButtonStyle", "actionModeCloseDrawable", "actionModeCopyDrawable", "actionModeCutDrawable", "actionModeFindDrawable", "actionModePasteDrawable", "actionModePopupWindowStyle", "actionModeSelectAllDrawable", "actionModeShareDrawable", "actionModeSplitBackground", "actionModeStyle", "actionModeWebSearchDrawable", "actionOverflowButtonStyle", "actionOverflowMenuStyle", "activityChooserViewStyle", "alertDialogButtonGroupStyle", "alertDialogCenterButtons", "alertDialogStyle", "alertDialogTheme", "android_windowAnimationStyle", "android_windowIsFloating", "autoCompleteTextViewStyle", "borderlessButtonStyle", "buttonBarButtonStyle", "buttonBarNegativeButtonStyle", "buttonBarNeutralButtonStyle", "buttonBarPositiveButtonStyle", "buttonBarStyle", "buttonStyle", "buttonStyleSmall", "checkboxStyle", "checkedTextViewStyle", "colorAccent", "colorBackgroundFloating", "colorButtonNormal", "colorControlActivated", "colorControlHighlight", "colorControlNormal", "colorError", "colorPrimary", "colorPrimaryDark", "colorSwitchThumbNormal", "controlBackground", "dialogCornerRadius", "dialogPreferredPadding", "dialogTheme", "dividerHorizontal", "dividerVertical", "dropDownListViewStyle", "dropdownListPreferredItemHeight", "editTextBackground", "editTextColor", "editTextStyle", "homeAsUpIndicator", "imageButtonStyle", "listChoiceBackgroundIndicator", "listDividerAlertDialog", "listMenuViewStyle", "listPopupWindowStyle", "listPreferredItemHeight", "listPreferredItemHeightLarge", "listPreferredItemHeightSmall", "listPreferredItemPaddingLeft", "listPreferredItemPaddingRight", "panelBackground", "panelMenuListTheme", "panelMenuListWidth", "popupMenuStyle", "popupWindowStyle", "radioButtonStyle", "ratingBarStyle", "ratingBarStyleIndicator", "ratingBarStyleSmall", "searchViewStyle", "seekBarStyle", "selectableItemBackground", "selectableItemBackgroundBorderless", "spinnerDropDownItemStyle", "spinnerStyle", "switchStyle", "textAppearanceLargePopupMenu", "textAppearanceListItem", "textAppearanceListItemSecondary", "textAppearanceListItemSmall", "textAppearancePopupMenuHeader", "textAppearanceSearchResultSubtitle", "textAppearanceSearchResultTitle", "textAppearanceSmallPopupMenu", "textColorAlertDialogListItem", "textColorSearchUrl", "toolbarNavigationButtonStyle", "toolbarStyle", "tooltipForegroundColor", "tooltipFrameBackground", "viewInflaterClass", "windowActionBar", "windowActionBarOverlay", "windowActionModeOverlay", "windowFixedHeightMajor", "windowFixedHeightMinor", "windowFixedWidthMajor", "windowFixedWidthMinor", "windowMinWidthMajor", "windowMinWidthMinor", "windowNoTitle"};
    /**
     * It holds thirteen names; its two prefixed entries are android_minHeight and
     * android_minWidth, and the latter is the whole of MinWidthAttrs.
     */
    public static final String[] CardViewAttrs = {"android_minHeight", "android_minWidth", "cardBackgroundColor", "cardCornerRadius", "cardElevation", "cardMaxElevation", "cardPreventCornerOverlap", "cardUseCompatPadding", "contentPadding", "contentPaddingBottom", "contentPaddingLeft", "contentPaddingRight", "contentPaddingTop"};
    /**
     * It holds three names, where alpha and android_alpha are distinct entries; android_color is
     * shared with GradientStopAttrs.
     */
    public static final String[] ColorAlphaAttrs = {"alpha", "android_alpha", "android_color"};
    /**
     * The button tint and tint-mode pairing here recurs as backgroundTint and backgroundTintMode
     * in ViewBackgroundAttrs.
     */
    public static final String[] CompoundButtonAttrs = {"android_button", "buttonTint", "buttonTintMode"};
    /**
     * It holds eighty names, starting with twenty-seven android_ entries and followed by
     * fifty-three unprefixed names that ConstraintSetAttrs repeats in the same relative order.
     */
    public static final String[] ConstraintLayoutAttrs = {"android_alpha", "android_elevation", "android_id", "android_layout_height", "android_layout_marginBottom", "android_layout_marginEnd", "android_layout_marginLeft", "android_layout_marginRight", "android_layout_marginStart", "android_layout_marginTop", "android_layout_width", "android_maxHeight", "android_maxWidth", "android_minHeight", "android_minWidth", "android_orientation", "android_rotation", "android_rotationX", "android_rotationY", "android_scaleX", "android_scaleY", "android_transformPivotX", "android_transformPivotY", "android_translationX", "android_translationY", "android_translationZ", "android_visibility", "barrierAllowsGoneWidgets", "barrierDirection", "chainUseRtl", "constraint_referenced_ids", "layout_constrainedHeight", "layout_constrainedWidth", "layout_constraintBaseline_creator", "layout_constraintBaseline_toBaselineOf", "layout_constraintBottom_creator", "layout_constraintBottom_toBottomOf", "layout_constraintBottom_toTopOf", "layout_constraintCircle", "layout_constraintCircleAngle", "layout_constraintCircleRadius", "layout_constraintDimensionRatio", "layout_constraintEnd_toEndOf", "layout_constraintEnd_toStartOf", "layout_constraintGuide_begin", "layout_constraintGuide_end", "layout_constraintGuide_percent", "layout_constraintHeight_default", "layout_constraintHeight_max", "layout_constraintHeight_min", "layout_constraintHeight_percent", "layout_constraintHorizontal_bias", "layout_constraintHorizontal_chainStyle", "layout_constraintHorizontal_weight", "layout_constraintLeft_creator", "layout_constraintLeft_toLeftOf", "layout_constraintLeft_toRightOf", "layout_constraintRight_creator", "layout_constraintRight_toLeftOf", "layout_constraintRight_toRightOf", "layout_constraintStart_toEndOf", "layout_constraintStart_toStartOf", "layout_constraintTop_creator", "layout_constraintTop_toBottomOf", "layout_constraintTop_toTopOf", "layout_constraintVertical_bias", "layout_constraintVertical_chainStyle", "layout_constraintVertical_weight", "layout_constraintWidth_default", "layout_constraintWidth_max", "layout_constraintWidth_min", "layout_constraintWidth_percent", "layout_editor_absoluteX", "layout_editor_absoluteY", "layout_goneMarginBottom", "layout_goneMarginEnd", "layout_goneMarginLeft", "layout_goneMarginRight", "layout_goneMarginStart", "layout_goneMarginTop"};
    /**
     * It holds sixty names: five android_ entries, the fifty-three unprefixed names of
     * ConstraintLayoutAttrs, and constraintSet and layout_optimizationLevel; constraintSet comes
     * before constraint_referenced_ids because 'S' has a lower character code than '_'.
     */
    public static final String[] ConstraintSetAttrs = {"android_maxHeight", "android_maxWidth", "android_minHeight", "android_minWidth", "android_orientation", "barrierAllowsGoneWidgets", "barrierDirection", "chainUseRtl", "constraintSet", "constraint_referenced_ids", "layout_constrainedHeight", "layout_constrainedWidth", "layout_constraintBaseline_creator", "layout_constraintBaseline_toBaselineOf", "layout_constraintBottom_creator", "layout_constraintBottom_toBottomOf", "layout_constraintBottom_toTopOf", "layout_constraintCircle", "layout_constraintCircleAngle", "layout_constraintCircleRadius", "layout_constraintDimensionRatio", "layout_constraintEnd_toEndOf", "layout_constraintEnd_toStartOf", "layout_constraintGuide_begin", "layout_constraintGuide_end", "layout_constraintGuide_percent", "layout_constraintHeight_default", "layout_constraintHeight_max", "layout_constraintHeight_min", "layout_constraintHeight_percent", "layout_constraintHorizontal_bias", "layout_constraintHorizontal_chainStyle", "layout_constraintHorizontal_weight", "layout_constraintLeft_creator", "layout_constraintLeft_toLeftOf", "layout_constraintLeft_toRightOf", "layout_constraintRight_creator", "layout_constraintRight_toLeftOf", "layout_constraintRight_toRightOf", "layout_constraintStart_toEndOf", "layout_constraintStart_toStartOf", "layout_constraintTop_creator", "layout_constraintTop_toBottomOf", "layout_constraintTop_toTopOf", "layout_constraintVertical_bias", "layout_constraintVertical_chainStyle", "layout_constraintVertical_weight", "layout_constraintWidth_default", "layout_constraintWidth_max", "layout_constraintWidth_min", "layout_constraintWidth_percent", "layout_editor_absoluteX", "layout_editor_absoluteY", "layout_goneMarginBottom", "layout_goneMarginEnd", "layout_goneMarginLeft", "layout_goneMarginRight", "layout_goneMarginStart", "layout_goneMarginTop", "layout_optimizationLevel"};
    /**
     * Neither of its two names appears elsewhere in this interface.
     */
    public static final String[] ContentEmptyAttrs = {"content", "emptyVisibility"};
    /**
     * Its only prefixed entry, android_layout_gravity, is also the whole of LayoutGravityAttrs and
     * one of the entries in LayoutParamsAttrs.
     */
    public static final String[] CoordinatorChildAttrs = {"android_layout_gravity", "layout_anchor", "layout_anchorGravity", "layout_behavior", "layout_dodgeInsetEdges", "layout_insetEdge", "layout_keyline"};
    /**
     * keylines here is a different entry from layout_keyline in CoordinatorChildAttrs.
     */
    public static final String[] CoordinatorLayoutAttrs = {"keylines", "statusBarBackground"};
    /**
     * Its single entry is also listed in TransitionAttrs and ViewDrawableIdAttrs.
     */
    public static final String[] DrawableAttrs = {"android_drawable"};
    /**
     * It holds six prefixed names, identical in content and order to FadeDrawableAttrs but kept in
     * a separate array.
     */
    public static final String[] DrawableFadeAttrs = {"android_constantSize", "android_dither", "android_enterFadeDuration", "android_exitFadeDuration", "android_variablePadding", "android_visible"};
    /**
     * It holds eight unprefixed names, and its color entry is distinct from the android_color
     * entry in ColorAlphaAttrs.
     */
    public static final String[] DrawerArrowAttrs = {"arrowHeadLength", "arrowShaftLength", "barLength", "color", "drawableSize", "gapBetweenBars", "spinBars", "thickness"};
    /**
     * It holds the same six names as DrawableFadeAttrs, and an edit to one list leaves the other
     * unchanged.
     */
    public static final String[] FadeDrawableAttrs = {"android_constantSize", "android_dither", "android_enterFadeDuration", "android_exitFadeDuration", "android_variablePadding", "android_visible"};
    /**
     * Its ten names form five pairs, with each base, such as fontWeight, present both with and
     * without the android_ prefix.
     */
    public static final String[] FontFamilyAttrs = {"android_font", "android_fontStyle", "android_fontVariationSettings", "android_fontWeight", "android_ttcIndex", "font", "fontStyle", "fontVariationSettings", "fontWeight", "ttcIndex"};
    /**
     * All six names begin with fontProvider, and none is prefixed.
     */
    public static final String[] FontProviderAttrs = {"fontProviderAuthority", "fontProviderCerts", "fontProviderFetchStrategy", "fontProviderFetchTimeout", "fontProviderPackage", "fontProviderQuery"};
    /**
     * Every one of its twelve names is prefixed, and each of start, center and end has both a
     * color and X/Y coordinates.
     */
    public static final String[] GradientAttrs = {"android_centerColor", "android_centerX", "android_centerY", "android_endColor", "android_endX", "android_endY", "android_gradientRadius", "android_startColor", "android_startX", "android_startY", "android_tileMode", "android_type"};
    /**
     * Both names are prefixed, and android_color is shared with ColorAlphaAttrs.
     */
    public static final String[] GradientStopAttrs = {"android_color", "android_offset"};
    /**
     * android_src and srcCompat are kept as separate entries.
     */
    public static final String[] ImageViewAttrs = {"android_src", "srcCompat", "tint", "tintMode"};
    /**
     * This single entry also appears inside CoordinatorChildAttrs and LayoutParamsAttrs.
     */
    public static final String[] LayoutGravityAttrs = {"android_layout_gravity"};
    /**
     * It holds four prefixed names in the order gravity, height, weight and width.
     */
    public static final String[] LayoutParamsAttrs = {"android_layout_gravity", "android_layout_height", "android_layout_weight", "android_layout_width"};
    /**
     * Five of its nine names are prefixed, and android_orientation also appears in
     * OrientationAttrs, RecyclerViewAttrs and both constraint arrays.
     */
    public static final String[] LinearLayoutAttrs = {"android_baselineAligned", "android_baselineAlignedChildIndex", "android_gravity", "android_orientation", "android_weightSum", "divider", "dividerPadding", "measureWithLargestChild", "showDividers"};
    /**
     * Of its two prefixed offset names, the horizontal one comes first.
     */
    public static final String[] ListPopupWindowAttrs = {"android_dropDownHorizontalOffset", "android_dropDownVerticalOffset"};
    /**
     * All its names but android_checkableBehavior also appear in MenuItemAttrs.
     */
    public static final String[] MenuGroupAttrs = {"android_checkableBehavior", "android_enabled", "android_id", "android_menuCategory", "android_orderInCategory", "android_visible"};
    /**
     * Thirteen of its twenty-three names are prefixed, and alphabeticModifiers and
     * numericModifiers are separate from the prefixed shortcut names.
     */
    public static final String[] MenuItemAttrs = {"actionLayout", "actionProviderClass", "actionViewClass", "alphabeticModifiers", "android_alphabeticShortcut", "android_checkable", "android_checked", "android_enabled", "android_icon", "android_id", "android_menuCategory", "android_numericShortcut", "android_onClick", "android_orderInCategory", "android_title", "android_titleCondensed", "android_visible", "contentDescription", "iconTint", "iconTintMode", "numericModifiers", "showAsAction", "tooltipText"};
    /**
     * Seven of its nine names are prefixed, and preserveIconSpacing and subMenuArrow are the
     * unprefixed ones.
     */
    public static final String[] MenuViewAttrs = {"android_headerBackground", "android_horizontalDivider", "android_itemBackground", "android_itemIconDisabledAlpha", "android_itemTextAppearance", "android_verticalDivider", "android_windowAnimationStyle", "preserveIconSpacing", "subMenuArrow"};
    /**
     * This single entry also appears in CardViewAttrs and both constraint arrays.
     */
    public static final String[] MinWidthAttrs = {"android_minWidth"};
    /**
     * It is a zero-length array rather than null, so a loop over it runs zero times and its length
     * reads 0 with no null check.
     */
    public static final String[] NoAttrs = new String[0];
    /**
     * This single entry is also one of several in LinearLayoutAttrs and RecyclerViewAttrs.
     */
    public static final String[] OrientationAttrs = {"android_orientation"};
    /**
     * Its single unprefixed name appears in no other array.
     */
    public static final String[] PopupStateAttrs = {"state_above_anchor"};
    /**
     * android_popupBackground is shared with SpinnerAttrs.
     */
    public static final String[] PopupWindowAttrs = {"android_popupAnimationStyle", "android_popupBackground", "overlapAnchor"};
    /**
     * Two of its eleven names are prefixed, and the four fastScroll drawable entries pair
     * horizontal and vertical with thumb and track.
     */
    public static final String[] RecyclerViewAttrs = {"android_descendantFocusability", "android_orientation", "fastScrollEnabled", "fastScrollHorizontalThumbDrawable", "fastScrollHorizontalTrackDrawable", "fastScrollVerticalThumbDrawable", "fastScrollVerticalTrackDrawable", "layoutManager", "reverseLayout", "spanCount", "stackFromEnd"};
    /**
     * Four of its seventeen names are prefixed; android_focusable is shared with ViewThemeAttrs,
     * and android_maxWidth with the constraint arrays.
     */
    public static final String[] SearchViewAttrs = {"android_focusable", "android_imeOptions", "android_inputType", "android_maxWidth", "closeIcon", "commitIcon", "defaultQueryHint", "goIcon", "iconifiedByDefault", "layout", "queryBackground", "queryHint", "searchHintIcon", "searchIcon", "submitBackground", "suggestionRowLayout", "voiceIcon"};
    /**
     * android_thumb is shared with SwitchCompatAttrs, and tickMark has its own tint and tint-mode
     * names.
     */
    public static final String[] SeekBarAttrs = {"android_thumb", "tickMark", "tickMarkTint", "tickMarkTintMode"};
    /**
     * popupTheme also appears in ActionBarAttrs and ToolbarAttrs, and android_popupBackground in
     * PopupWindowAttrs.
     */
    public static final String[] SpinnerAttrs = {"android_dropDownWidth", "android_entries", "android_popupBackground", "android_prompt", "popupTheme"};
    /**
     * Only three of its fourteen names are prefixed, and thumb and track each have tint and
     * tint-mode companions.
     */
    public static final String[] SwitchCompatAttrs = {"android_textOff", "android_textOn", "android_thumb", "showText", "splitTrack", "switchMinWidth", "switchPadding", "switchTextAppearance", "thumbTextPadding", "thumbTint", "thumbTintMode", "track", "trackTint", "trackTintMode"};
    /**
     * Eleven of its thirteen names are prefixed, and fontFamily appears as an entry distinct from
     * android_fontFamily.
     */
    public static final String[] TextAppearanceAttrs = {"android_fontFamily", "android_shadowColor", "android_shadowDx", "android_shadowDy", "android_shadowRadius", "android_textColor", "android_textColorHint", "android_textColorLink", "android_textSize", "android_textStyle", "android_typeface", "fontFamily", "textAllCaps"};
    /**
     * Its six drawable positions keep Left/Right and Start/End as separate entries, and
     * android_textAppearance comes last.
     */
    public static final String[] TextViewDrawableAttrs = {"android_drawableBottom", "android_drawableEnd", "android_drawableLeft", "android_drawableRight", "android_drawableStart", "android_drawableTop", "android_textAppearance"};
    /**
     * Two of its twenty-nine names are prefixed, and titleMargins sits beside titleMargin and its
     * four side-specific forms.
     */
    public static final String[] ToolbarAttrs = {"android_gravity", "android_minHeight", "buttonGravity", "collapseContentDescription", "collapseIcon", "contentInsetEnd", "contentInsetEndWithActions", "contentInsetLeft", "contentInsetRight", "contentInsetStart", "contentInsetStartWithNavigation", "logo", "logoDescription", "maxButtonHeight", "navigationContentDescription", "navigationIcon", "popupTheme", "subtitle", "subtitleTextAppearance", "subtitleTextColor", "title", "titleMargin", "titleMarginBottom", "titleMarginEnd", "titleMarginStart", "titleMarginTop", "titleMargins", "titleTextAppearance", "titleTextColor"};
    /**
     * The fromId/toId pair is separate from the android_id used in ViewDrawableIdAttrs and
     * ViewStubAttrs.
     */
    public static final String[] TransitionAttrs = {"android_drawable", "android_fromId", "android_reversible", "android_toId"};
    /**
     * It holds the prefixed background plus backgroundTint and backgroundTintMode.
     */
    public static final String[] ViewBackgroundAttrs = {"android_background", "backgroundTint", "backgroundTintMode"};
    /**
     * android_drawable also forms DrawableAttrs, and android_id also appears in ViewStubAttrs.
     */
    public static final String[] ViewDrawableIdAttrs = {"android_drawable", "android_id"};
    /**
     * android_id and android_inflatedId are distinct entries.
     */
    public static final String[] ViewStubAttrs = {"android_id", "android_inflatedId", "android_layout"};
    /**
     * android_theme and theme are kept as distinct entries, as are paddingEnd and paddingStart.
     */
    public static final String[] ViewThemeAttrs = {"android_focusable", "android_theme", "paddingEnd", "paddingStart", "theme"};
}
