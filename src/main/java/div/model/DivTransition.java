/*
 * Declares read-only accessors for a transition's settings: its item and end-action lists, repeat
 * spec, id, and timing and direction values typed as Expression.
 */
package div.model;

import com.yandex.div.json.expressions.Expression;

import java.util.List;

public interface DivTransition {
		public List getItems();
		public RepeatSpec getRepeat();
		public Expression getInterpolator();
		public List getEndActions();
		public Expression getStartDelay();
		public Expression getDirection();
		public Expression getDuration();
		public String getId();
}
