/*
 * Declared abstract though it has no abstract method, so it can only be used through a subclass
 * that overrides just the callbacks it needs.
 */
package com.evrinix.familydoctor.home.consultation;

import com.nineoldandroids.animation.Animator;

/**
 * 空实现的动画监听，按需覆盖
 */
public abstract class AnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
