package com.academy.keystone.Slider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;

/**
 * Swiping a row sideways uncovers a button instead of removing the row: swiping right uncovers the
 * left button (delete), swiping left uncovers the right button (pin/unpin). A row let go past the
 * button's width stays open; the next tap closes it and, when it lands on the button, calls the
 * matching action with the row's position.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private enum ButtonsState {GONE, LEFT_VISIBLE, RIGHT_VISIBLE}

    private final SwipeControllerActions buttonsActions;
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    private RecyclerView.ViewHolder currentItemViewHolder;
    private RecyclerView recyclerView;
    private float buttonWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // A row is never swiped away, however far or fast it goes.
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        attach(recyclerView);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (isCurrentlyActive) {
                currentItemViewHolder = viewHolder;
                if (dX >= buttonWidth) {
                    buttonShowedState = ButtonsState.LEFT_VISIBLE;
                } else if (dX <= -buttonWidth) {
                    buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                } else {
                    buttonShowedState = ButtonsState.GONE;
                }
            } else if (viewHolder == currentItemViewHolder) {
                // Let go: an open row slides back only as far as its button.
                if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                    dX = Math.max(dX, buttonWidth);
                } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                    dX = Math.min(dX, -buttonWidth);
                }
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // An open row keeps its offset over the button until the next tap.
        if (viewHolder != currentItemViewHolder || buttonShowedState == ButtonsState.GONE) {
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * Paints the button that the current row uncovers. Called on every redraw of the list.
     */
    public void onDraw(Canvas c) {
        RectF button = buttonRect();
        if (button == null) {
            return;
        }
        boolean left = currentItemViewHolder.itemView.getTranslationX() > 0;
        paint.setColor(ContextCompat.getColor(recyclerView.getContext(), left ? R.color.red : R.color.blue));
        c.drawRect(button, paint);
        String text = recyclerView.getContext().getString(left ? R.string.delete : R.string.pin_unpin);
        paint.setColor(Color.WHITE);
        paint.setTextSize(buttonWidth / 7);
        c.drawText(text, button.centerX() - paint.measureText(text) / 2, button.centerY() + paint.getTextSize() / 3, paint);
    }

    // The strip the current row has moved off, or null when no row is moved.
    private RectF buttonRect() {
        if (currentItemViewHolder == null) {
            return null;
        }
        View itemView = currentItemViewHolder.itemView;
        float offset = itemView.getTranslationX();
        if (offset > 0) {
            return new RectF(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + offset, itemView.getBottom());
        } else if (offset < 0) {
            return new RectF(itemView.getRight() + offset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        }
        return null;
    }

    private void attach(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;
        buttonWidth = 96 * recyclerView.getResources().getDisplayMetrics().density;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // While a row is open, the list takes the whole next tap, so the row itself is not
            // opened by it.
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return buttonShowedState != ButtonsState.GONE && e.getActionMasked() == MotionEvent.ACTION_DOWN;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() != MotionEvent.ACTION_UP || buttonShowedState == ButtonsState.GONE) {
                    return;
                }
                ButtonsState state = buttonShowedState;
                RectF button = buttonRect();
                RecyclerView.ViewHolder viewHolder = currentItemViewHolder;
                buttonShowedState = ButtonsState.GONE;
                currentItemViewHolder = null;
                getDefaultUIUtil().clearView(viewHolder.itemView);
                rv.invalidate();
                int position = viewHolder.getAdapterPosition();
                if (button == null || !button.contains(e.getX(), e.getY()) || position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (state == ButtonsState.LEFT_VISIBLE) {
                    buttonsActions.onLeftClicked(position);
                } else {
                    buttonsActions.onRightClicked(position);
                }
            }
        });
    }
}
