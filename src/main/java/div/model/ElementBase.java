/*
 * Declares getters for the properties an element shares: sizes, margins, paddings, border,
 * transform, focus, selection and overlay specs, the action, tooltip, variable and animator lists,
 * in and out transitions, and Expression-typed values such as alpha, visibility, spans and reuse
 * id. The List getters are raw, so their element types are not fixed by this interface.
 */
package div.model;

import com.yandex.div.json.expressions.Expression;

import java.util.List;

public interface ElementBase {

		AccessibilitySpec getAccessibility();

		Expression getAlpha();

		List getAppearActions();

		List getDisappearActions();

		Expression getAlignmentVertical();

		List getFocusActions();

		EdgeInsetsSpec getMargins();

		List getBackground();

		List getExtensions();

		SizeSpec getHeight();

		public String getId();

		Expression getVisibility();

		SizeSpec getWidth();

		Expression getClipChildren();

		Expression getColumnSpan();

		Expression getReuseId();

		List getPressActions();

		TransitionSpec getTransitionIn();

		BorderSpec getBorder();

		List getReleaseActions();

		List getTooltips();

		Expression getRowSpan();

		TransformSpec getTransform();

		FocusSpec getFocus();

		EdgeInsetsSpec getPaddings();

		List getVariables();

		SelectionSpec getSelection();

		List getVisibilityActions();

		OverlaySpec getOverlay();

		TransitionSpec getTransitionOut();

		List getAnimators();

		TransitionTriggerSpec getTransitionTriggers();

}
