/*
 * Lets the first child be dragged past the top or bottom scroll edge and snaps it back on release.
 * dispatchTouchEvent sees every event and flags a vertical drag once a move runs mostly vertical
 * by more than 12 px. From then on it feeds events to handleTouch. handleTouch shifts the child by
 * half the finger travel while at an edge, and on ACTION_UP restores the saved bounds. Every event
 * is still passed on to ScrollView, so normal scrolling continues.
 */
package top.valvanix.blehelper.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 自定义scrollview 拉到边缘时可拖动内容，松手后回弹
 */
 public class PixelBleBounceScrollView extends ScrollView {
     /**
      * Holds the child's bounds from before the current pull. An empty rect means the child has
      * not moved. It is set on the first edge move and cleared in animateBack.
      */
     private Rect originalRect = new Rect();
     private View contentView;
     /**
      * Stays false until the first MOVE of a gesture, so that move only records lastTouchY and
      * shifts by 0.
      */
     private boolean isPulling = false;
     private float lastTouchY;
     private float lastX = 0, lastY = 0; // 上次触摸事件的X和Y坐标
     private float deltaX = 0, deltaY = 0; // X和Y轴的位移差值
     private boolean isVerticalDrag = false; // 当前是否为垂直方向的拖动事件

     public PixelBleBounceScrollView(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     /**
      * Needs contentView to be non-null. Example: child 1500, view 1000 gives maxScroll 500, so
      * only scrollY 0 or 500 counts as an edge. If the child is shorter than the view, maxScroll
      * is negative and only 0 matches.
      */
     public boolean isAtScrollEdge(){
         int maxScroll = contentView.getMeasuredHeight() - getHeight();
         int currentY = getScrollY();
         return currentY == 0 || currentY == maxScroll;
     }

     private void resetTouchState() {
         this.lastX = 0;
         this.lastY = 0;
         this.deltaX = 0;
         this.deltaY = 0;
         this.isVerticalDrag = false; // 重置拖动方向状态
     }

     public void handleTouch(MotionEvent ev){
         int action = ev.getAction();
         switch (action){
             case MotionEvent.ACTION_UP:
                 if(isContentMoved()){
                     animateBack();
                 }
                 // Every release ends the pull, so the next gesture's first move starts from its own Y.
                 isPulling = false;
                 resetTouchState();
                 break;
             case MotionEvent.ACTION_MOVE:
                 float currentY = ev.getY();
                 // Positive dy means the finger moved up. Example: lastTouchY 300 and currentY 260
                 // give dy 40, so the child's top and bottom move up by dy/2 = 20 px (integer
                 // division).
                 int dy = (int) (lastTouchY - currentY);
                 // 首次移动不产生位移
                 if(!isPulling){
                     dy = 0;
                 }
                 lastTouchY = currentY;
                 if (isAtScrollEdge()){
                     // The bounds are captured only once per pull, so later moves keep the true
                     // starting position for animateBack.
                     if(originalRect.isEmpty()){
                         originalRect.set(contentView.getLeft(),contentView.getTop(),contentView.getRight(),
                                 contentView.getBottom());
                     }
                     // layout() moves the child directly instead of changing scrollY.
                     contentView.layout(contentView.getLeft(),contentView.getTop()-dy/2,contentView.getRight(),
                             contentView.getBottom() - dy/2);
                 }
                 isPulling = true;
         }
     }

     @Override
     public boolean dispatchTouchEvent(MotionEvent ev) {
         float currentX = ev.getX();
         float currentY = ev.getY();

         switch (ev.getAction()) {
             case MotionEvent.ACTION_MOVE:
                 deltaX = currentX - lastX;
                 deltaY = currentY - lastY;

                 // 设置阈值并检查滑动方向
                 int verticalThreshold = 12;
                 // Deltas are measured between consecutive events. For example, dx 3 with dy 15
                 // qualifies, while dy 12 does not. Once set, the flag stays true until ACTION_UP
                 // resets it in handleTouch.
                 if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(deltaY) > verticalThreshold) {
                     isVerticalDrag = true;
                 }
                 break;
         }
         // 更新上一次的X和Y坐标
         lastX = currentX;
         lastY = currentY;

         // contentView is null when no child was inflated, so handleTouch is skipped in that case.
         if (isVerticalDrag && contentView != null) {
             handleTouch(ev);
         }

         return super.dispatchTouchEvent(ev);
     }

     public void animateBack() {
         // Runs for 200 ms. The layout is restored right after the animation starts, and
         // originalRect is then emptied so the next pull captures fresh bounds.
         Animation translateAnimation = new TranslateAnimation(0,0,contentView.getTop(),originalRect.top);
         translateAnimation.setDuration(200);
         contentView.startAnimation(translateAnimation);
         contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
         originalRect.setEmpty();
     }

     public  boolean isContentMoved(){
         return  !originalRect.isEmpty();
     }

     @Override
     protected void onFinishInflate(){
         super.onFinishInflate();
         // Only the first child is tracked. With no children, contentView stays null and the
         // bounce handling never runs.
         if(getChildCount() > 0){
             contentView = getChildAt(0);
         }
     }
}
