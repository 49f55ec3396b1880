/*
 * Wraps one of three deferred actions in a Runnable. The constructor used sets kind, and run casts
 * payload back by kind to notify init callbacks, apply a saved state to a StateTarget, or store a
 * value in a prompt view model's pending IntValue.
 */
package app.emoji;

import app.core.Preconditions;
import app.transport.request.StateTarget;

import prompt.IntValue;
import prompt.PromptHost;
import prompt.PromptViewModel;

import java.util.ArrayList;
import java.util.List;

public final class CallbackTask implements Runnable {

  public final int kind;
  public final Object payload;
  public final int value;

  public CallbackTask(List<InitCallback> callbacks, int loadState, Throwable t) {
    kind = 0;
    Preconditions.checkNotNull(callbacks, "initCallbacks cannot be null");
    // A copy, so later changes to the caller's list do not change who is notified.
    this.payload = new ArrayList<>(callbacks);
    value = loadState;
  }

  public CallbackTask(StateTarget fragment, int stateToSave) {
    kind = 1;
    payload = fragment;
    value = stateToSave;
  }

  public CallbackTask(PromptHost target, int state, CharSequence description) {
    kind = 2;
    payload = target;
    value = state;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        final ArrayList<InitCallback> c = (ArrayList<InitCallback>) payload;
        final int size = c.size();
        // Only load state 1 calls onInitialized; other states call no callback method.
        if (value != 1) {
          for (int i = 0; i < size; i++) {
            c.get(i).getClass();
          }
        } else {
          for (int i = 0; i < size; i++) {
            c.get(i).onInitialized();
          }
        }
        break;
      case 1:
        ((StateTarget) payload).applyState(value);
        break;
      default:
        PromptViewModel model = ((PromptHost) payload).viewModel;
        if (model.pending == null) {
          model.pending = new IntValue();
        }
        model.pending.setValue(value);
    }
  }
}
