/*
 * Represents one node of a scene tree that carries a local transform relative to its parent, a
 * cached world transform, and optionally geometry, a camera and a light. render, hitTest and
 * updateLights walk the tree depth-first, handling a node before its children in list order, and
 * hand the node's world matrix, opacity and enabled flag to the geometry. Animations are Android
 * ValueAnimators whose update listeners rewrite localMatrix, opacity or the material bitmap on
 * each frame. A sequence from runActions is chained through end listeners that move the shared
 * actionIndex and call runNextAction again until the list is used up or a stop unwinds it.
 */
package com.lansaren.rsscenekit_module.RSSceneKit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.rsscenekit_module.RSSceneKit.Geometry.SCNGeometry;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.HitInfoModel;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.Ray;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest;
import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLight;
import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLightInfomationCenter;
import com.lansaren.rsscenekit_module.RSSceneKit.SCNAction.SCNAction;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNStructUtil;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SCNNode {

    /**
     * 名称
     */
    public String name = "";

    /**
     * 是否隐藏
     */
    public boolean hidden = false;

    /**
     * Copied into geometry.hitTestEnabled at the start of every hitTest on this node; render does
     * not read it.
     */
    public boolean enabled = true;

    /**
     * 不透明度
     */
    public float opacity = 1.0f;

    /**
     * 父节点
     */
    public SCNNode parent;

    /**
     * 几何体
     */
    public SCNGeometry geometry;

    /**
     * 子节点
     */
    public List<SCNNode> children = new CopyOnWriteArrayList<>();

    /**
     * 本地矩阵，每一个节点相对其父节点的 Transform 矩阵
     */
    public SCNMatrix4 localMatrix;

    /**
     * 相机
     */
    public SCNCamera camera;

    /**
     * 点光源
     */
    public SCNLight light;

    public Object userInfo;

    /* 以下是动画相关变量 */
    public List<SCNAction> actions;
    /**
     * Position of the running action in actions. Each end listener moves it by +1 normally or by
     * -1 once actionStopped is set; a value equal to the list size ends the sequence, and a value
     * below zero with actionStopped set clears it.
     */
    public int actionIndex = 0;
    /**
     * volatile so that a stop set from another thread is seen by the end listener that next reads
     * it.
     */
    public volatile boolean actionStopped = false;
    /**
     * Last animated value of a running SCALE action, starting at 1; the update listener divides by
     * it to get the per-frame factor and the end listener resets it to 1.
     */
    public float scale = 1;
    /**
     * rotationX, rotationY and rotationZ hold the last animated angle of a running ROTATE action
     * on each axis, so each frame applies only the change since the previous one; each is reset to
     * 0 when its own animator ends.
     */
    public float rotationX = 0;
    public float rotationY = 0;
    public float rotationZ = 0;

    /**
     * Tests this node's geometry and then each child recursively, appending every hit to
     * sceneHitTestResults. It returns true only in FIRST mode once some node produced results; in
     * any other mode it returns false and the caller reads the list. A hidden node or one without
     * geometry is skipped, but its children are still tested.
     */
    public boolean hitTest(Ray ray,
                           @NonNull ArrayList<SCNHitTest.SCNHitTestResult> sceneHitTestResults,
                           SCNHitTest.SCNHitTestSearchModel searchModel) {
        // Node state is pushed into the geometry before its test, so geometry.hitTest sees the
        // current opacity and enabled flag.
        if (geometry != null && !hidden) {
            geometry.alpha = opacity;
            geometry.hitTestEnabled = enabled;
            Pair<Boolean, ArrayList<HitInfoModel>> hitInfoPair = geometry.hitTest(ray, searchModel);
            // A null pair adds nothing for this node and control falls through to the children.
            if (hitInfoPair != null) {
                if (hitInfoPair.first) {//hit
                    ArrayList<HitInfoModel> hitInfoList = hitInfoPair.second;
                    // A reported hit with no hit details returns false at once, so this node's
                    // children are not searched in that case.
                    if (hitInfoList.isEmpty()) return false;
                    for (int i = 0; i < hitInfoList.size(); i++) {
                        // Each detail becomes one result tied to this node, so two details add two
                        // results for the same node.
                        SCNHitTest.SCNHitTestResult sceneHitTestResult = new SCNHitTest.SCNHitTestResult(this,
                                hitInfoList.get(i).position, hitInfoList.get(i).normal);
                        sceneHitTestResults.add(sceneHitTestResult);
                    }
                    // In FIRST mode the search stops at the first node that yields results;
                    // otherwise it continues into the children to collect all hits.
                    if (searchModel == SCNHitTest.SCNHitTestSearchModel.FIRST) {
                        return true;
                    }
                } else {
                    // When the geometry reports no hit, any details it returns are still added as
                    // results; a null list is treated as empty.
                    ArrayList<HitInfoModel> hitInfoList = hitInfoPair.second;
                    if (hitInfoList == null) hitInfoList = new ArrayList<>();
                    for (int i = 0; i < hitInfoList.size(); i++) {
                        SCNHitTest.SCNHitTestResult sceneHitTestResult = new SCNHitTest.SCNHitTestResult(this,
                                hitInfoList.get(i).position, hitInfoList.get(i).normal);
                        sceneHitTestResults.add(sceneHitTestResult);
                    }
                    // On this path FIRST mode stops only if at least one result was added from
                    // this node.
                    if (searchModel == SCNHitTest.SCNHitTestSearchModel.FIRST && !hitInfoList.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        // Children are searched in list order; in FIRST mode the first child subtree that returns
        // true ends the search and later siblings are not visited.
        if (children != null) {
            for (SCNNode childNode : children) {
                Boolean isHit = childNode.hitTest(ray, sceneHitTestResults, searchModel);
                if (isHit && searchModel == SCNHitTest.SCNHitTestSearchModel.FIRST) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从父节点移除
     */
    public void removeFromParent() {
        // A node without a parent is left unchanged.
        if (parent == null) return;
        if (parent.children != null) {
            // List.remove drops only the first occurrence, so a child added twice stays in the
            // list once.
            parent.children.remove(this);
        }
        // worldMatrix is not recomputed here, so it keeps the former parent's influence until
        // updateWorldMatrix runs, for example through getWorldMatrix.
        parent = null;
    }

    /**
     * Only sets the flag; animators already running are not cancelled. The flag takes effect at
     * the next end listener of a sequence, which then steps actionIndex back instead of forward.
     * If no sequence was ever started, actions is null and the call does nothing.
     */
    public void stopActions() {
        if (actions != null) {
            actionStopped = true;
        }
    }

    /**
     * Post-multiplies localMatrix by a rotation of angle degrees about the axis (x, y, z) through
     * rotateM, so the turn is about the node's own axes and its translation stays put. The ROTATE
     * animations call it once per frame with the angle change since the last frame.
     */
    public void rotate(float x, float y, float z, float angle) {
        float[] localArray = localMatrix.toArray();
        android.opengl.Matrix.rotateM(localArray, 0, angle, x, y, z);
        localMatrix = new SCNMatrix4(localArray);
        updateWorldMatrix();
    }

    /**
     * 执行动作
     */
    public void runAction(SCNAction action, SCNAction.ActionCallback onComplete) {
        // TEXTURE uses a 0 to 1 animator only as a timer: nothing changes per frame, and
        // action.value, which must be a Bitmap, is written to the material when the timer ends.
        if (action.type == SCNAction.ACTIONTYPE.TEXTURE) {
            ValueAnimator anim = ValueAnimator.ofInt(0, 1);

            anim.setDuration(action.duration);

            // repeatCount 0 keeps the animator's default single run. -1 is passed through, which
            // ValueAnimator treats as INFINITE; such an animator runs until cancelled, so its end
            // listener and onComplete do not run on their own. A repeatMode other than RESTART or
            // REVERSE keeps the animator's default.
            if (action.repeatCount != 0) {
                anim.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    anim.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    anim.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // geometry must be non-null and have a material by the time the timer ends.
                    geometry.getMaterial().property.setValue((Bitmap) action.value);

                    if (onComplete != null) onComplete.onComplete();
                }
            });
            anim.start();
        } else if (action.type == SCNAction.ACTIONTYPE.SCALE) {
            // SCALE animates a factor from 1 to action.value relative to the matrix as it is when
            // the action starts, not to an absolute size.
            ValueAnimator anim = ValueAnimator.ofFloat(1, (float) action.value);

            anim.setDuration(action.duration);

            if (action.repeatCount != 0) {
                anim.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    anim.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    anim.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Each frame applies only the ratio to the previous frame's value, so the
                    // factors multiply up to the target. With target 2 and frames at 1.5 and 2:
                    // 1.5 / 1 = 1.5, then 2 / 1.5 ≈ 1.333, and 1.5 × 1.333 = 2.
                    float scaleRate = value / getScaleOf(SCNNode.this);
                    setScaleOf(SCNNode.this, value);
                    applyScale(scaleRate);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Reset so the next SCALE action divides from 1 again; the scaling already
                    // applied stays in localMatrix.
                    setScaleOf(SCNNode.this, 1);
                    if (onComplete != null) onComplete.onComplete();
                }
            });
            anim.start();
        } else if (action.type == SCNAction.ACTIONTYPE.MOVETO) {
            // Each axis gets its own animator from the position at the moment the action starts to
            // the matching component of the target SCNVector3.
            ValueAnimator animX = ValueAnimator.ofFloat(getPosition().x, ((SCNVector3) action.value).x);
            ValueAnimator animY = ValueAnimator.ofFloat(getPosition().y, ((SCNVector3) action.value).y);
            ValueAnimator animZ = ValueAnimator.ofFloat(getPosition().z, ((SCNVector3) action.value).z);

            animX.setDuration(action.duration);
            animY.setDuration(action.duration);
            animZ.setDuration(action.duration);

            if (action.repeatCount != 0) {
                animX.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animY.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animZ.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    animX.setRepeatMode(ValueAnimator.RESTART);
                    animY.setRepeatMode(ValueAnimator.RESTART);
                    animZ.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    animX.setRepeatMode(ValueAnimator.REVERSE);
                    animY.setRepeatMode(ValueAnimator.REVERSE);
                    animZ.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Each axis listener rewrites only its own coordinate and reads the other two
                    // from the current matrix, so the three animators, which share one duration,
                    // do not overwrite one another.
                    setPosition(new SCNVector3(value, getPosition().y, getPosition().z));
                }
            });
            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, value, getPosition().z));
                }
            });
            animZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, getPosition().y, value));
                }
            });
            // Only animX reports completion; it is started first and has the same duration and
            // repeat settings as the Y and Z animators.
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (onComplete != null) onComplete.onComplete();
                }
            });
            animX.start();
            animY.start();
            animZ.start();
        } else if (action.type == SCNAction.ACTIONTYPE.MOVEBY) {
            // MOVEBY differs from MOVETO only in its end values, the current position plus the
            // offset: x at 2 moved by 3 animates x from 2 to 5.
            ValueAnimator animX = ValueAnimator.ofFloat(getPosition().x, getPosition().x + ((SCNVector3) action.value).x);
            ValueAnimator animY = ValueAnimator.ofFloat(getPosition().y, getPosition().y + ((SCNVector3) action.value).y);
            ValueAnimator animZ = ValueAnimator.ofFloat(getPosition().z, getPosition().z + ((SCNVector3) action.value).z);

            animX.setDuration(action.duration);
            animY.setDuration(action.duration);
            animZ.setDuration(action.duration);

            if (action.repeatCount != 0) {
                animX.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animY.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animZ.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    animX.setRepeatMode(ValueAnimator.RESTART);
                    animY.setRepeatMode(ValueAnimator.RESTART);
                    animZ.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    animX.setRepeatMode(ValueAnimator.REVERSE);
                    animY.setRepeatMode(ValueAnimator.REVERSE);
                    animZ.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(value, getPosition().y, getPosition().z));
                }
            });
            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, value, getPosition().z));
                }
            });
            animZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, getPosition().y, value));
                }
            });
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (onComplete != null) onComplete.onComplete();
                }
            });
            animX.start();
            animY.start();
            animZ.start();
        } else if (action.type == SCNAction.ACTIONTYPE.ROTATE) {
            // ROTATE animates each axis from 0 to its angle in degrees taken from action.value;
            // the angle is an amount to turn, not an absolute orientation.
            ValueAnimator animX = ValueAnimator.ofFloat(0, ((SCNVector3) action.value).x);
            ValueAnimator animY = ValueAnimator.ofFloat(0, ((SCNVector3) action.value).y);
            ValueAnimator animZ = ValueAnimator.ofFloat(0, ((SCNVector3) action.value).z);

            animX.setDuration(action.duration);
            animY.setDuration(action.duration);
            animZ.setDuration(action.duration);

            if (action.repeatCount != 0) {
                animX.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animY.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animZ.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    animX.setRepeatMode(ValueAnimator.RESTART);
                    animY.setRepeatMode(ValueAnimator.RESTART);
                    animZ.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    animX.setRepeatMode(ValueAnimator.REVERSE);
                    animY.setRepeatMode(ValueAnimator.REVERSE);
                    animZ.setRepeatMode(ValueAnimator.REVERSE);
                }
            }

            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value;
                    // The stored angle is 0 before the first frame, so the first frame turns by
                    // the whole animated value and later frames by the difference from the stored
                    // value. For 90 with frames at 30, 60 and 90, the turns are 30, 30 and 30,
                    // adding up to 90.
                    if (getRotationXOf(SCNNode.this) == 0) {
                        setRotationXOf(SCNNode.this, (float) animation.getAnimatedValue());
                        value = getRotationXOf(SCNNode.this);
                    } else {
                        value = (float) animation.getAnimatedValue() - getRotationXOf(SCNNode.this);
                        setRotationXOf(SCNNode.this, (float) animation.getAnimatedValue());
                    }
                    // Each step post-multiplies localMatrix, so it turns about the node's local X
                    // axis as it stands after any earlier steps.
                    SCNNode.this.rotate(1, 0, 0, value);
                }
            });

            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value;

                    if (getRotationYOf(SCNNode.this) == 0) {
                        setRotationYOf(SCNNode.this, (float) animation.getAnimatedValue());
                        value = getRotationYOf(SCNNode.this);
                    } else {
                        value = (float) animation.getAnimatedValue() - getRotationYOf(SCNNode.this);
                        setRotationYOf(SCNNode.this, (float) animation.getAnimatedValue());
                    }
                    SCNNode.this.rotate(0, 1, 0, value);
                }
            });
            animZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value;
                    if (getRotationZOf(SCNNode.this) == 0) {
                        setRotationZOf(SCNNode.this, (float) animation.getAnimatedValue());
                        value = getRotationZOf(SCNNode.this);
                    } else {
                        value = (float) animation.getAnimatedValue() - getRotationZOf(SCNNode.this);
                        setRotationZOf(SCNNode.this, (float) animation.getAnimatedValue());
                    }
                    SCNNode.this.rotate(0, 0, 1, value);
                }
            });
            // Only animX reports completion; animY and animZ just reset their stored angle to 0,
            // which the next ROTATE action needs for its first-frame case.
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationXOf(SCNNode.this, 0);
                    if (onComplete != null) onComplete.onComplete();
                }
            });
            animY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationYOf(SCNNode.this, 0);
                }
            });
            animZ.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationZOf(SCNNode.this, 0);
                }
            });
            animX.start();
            animY.start();
            animZ.start();
        } else if (action.type == SCNAction.ACTIONTYPE.OPACITY) {
            // OPACITY animates from the current opacity to action.value with no repeat settings
            // and writes through setOpacityOf, so a target outside 0..1 is stored as given.
            ValueAnimator anim = ValueAnimator.ofFloat(opacity, (float) action.value);
            anim.setDuration(action.duration);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setOpacityOf(SCNNode.this, value);
                }
            });

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onComplete != null) onComplete.onComplete();
                }
            });

            anim.start();
        }
    }

    /**
     * Runs the actions in list order, one after another, and calls onComplete once after the last
     * one ends. An empty list or a null callback does nothing. Calling it again while a sequence
     * is in progress resets actionIndex and actionStopped, while the earlier animators keep
     * running and their end listeners still move the shared index.
     */
    public void runActions(@NonNull List<SCNAction> actions, @NonNull SCNAction.ActionCallback onComplete) {
        if (!actions.isEmpty() && onComplete != null) {
            // The caller's list reference is stored, so changing that list while the sequence runs
            // changes what runNextAction reads.
            this.actions = actions;
            actionIndex = 0;
            actionStopped = false;
            runNextAction(onComplete);
        }
    }

    /**
     * Starts the action at actionIndex and registers an end listener that moves actionIndex, by +1
     * normally or by -1 once actionStopped is set, and calls this method again, so the sequence
     * advances by one action per animation end. A stop during action 2 of five replays actions 1
     * and 0 before the index reaches -1, where the list is cleared without calling onComplete.
     */
    public final void runNextAction(SCNAction.ActionCallback onComplete) {
        // Normal completion. The index reset and actions.clear() run before the callback, so the
        // callback may start a new sequence on this node. actions is the
        // caller's own list, so clear() empties that list.
        if (actionIndex >= actions.size()) {
            actionIndex = 0;
            actions.clear();
            onComplete.onComplete();
            return;
        } else if (actionIndex < 0) {
            // Reached after a stop has stepped the index below the first action; the list is
            // cleared and the flag reset so a later runActions starts afresh, and onComplete is
            // not called.
            if (actionStopped) {
                actionIndex = 0;
                actions.clear();
                actionStopped = false;
                return;
            }
        }
        // Only TEXTURE, SCALE, MOVETO, MOVEBY, ROTATE and OPACITY start an animator here. Any
        // other type starts nothing, so the index never advances and onComplete is never
        // reached.
        SCNAction action = actions.get(actionIndex);

        if (action.type == SCNAction.ACTIONTYPE.TEXTURE) {
            ValueAnimator anim = ValueAnimator.ofInt(0, 1);

            anim.setDuration(action.duration);

            if (action.repeatCount != 0) {
                anim.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    anim.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    anim.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    geometry.getMaterial().property.setValue((Bitmap) action.value);

                    // The stop flag is read when the action ends, so a stop issued during an
                    // action lets that action finish and then reverses the direction of the
                    // sequence.
                    setActionIndexOf(SCNNode.this, isActionStoppedOf(SCNNode.this)
                            ? getActionIndexOf(SCNNode.this) - 1 : getActionIndexOf(SCNNode.this) + 1);
                    // The next animator is started from inside this end listener, on the same
                    // thread, with the same callback.
                    runNextActionOf(SCNNode.this, onComplete);
                }
            });
            anim.start();
        } else if (action.type == SCNAction.ACTIONTYPE.SCALE) {
            ValueAnimator anim = ValueAnimator.ofFloat(1, (float) action.value);

            anim.setDuration(action.duration);

            if (action.repeatCount != 0) {
                anim.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    anim.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    anim.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float scaleRate = value / getScaleOf(SCNNode.this);
                    setScaleOf(SCNNode.this, value);
                    applyScale(scaleRate);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setScaleOf(SCNNode.this, 1);
                    // The next action starts only after setScaleOf has reset the scale, so a
                    // following SCALE action begins from factor 1.
                    setActionIndexOf(SCNNode.this, isActionStoppedOf(SCNNode.this)
                            ? getActionIndexOf(SCNNode.this) - 1 : getActionIndexOf(SCNNode.this) + 1);
                    runNextActionOf(SCNNode.this, onComplete);
                }
            });
            anim.start();
        } else if (action.type == SCNAction.ACTIONTYPE.MOVETO) {
            // Start positions are read when this action begins, after the previous action has
            // ended, so a MOVETO that follows a MOVEBY starts from the moved position.
            ValueAnimator animX = ValueAnimator.ofFloat(getPosition().x, ((SCNVector3) action.value).x);
            ValueAnimator animY = ValueAnimator.ofFloat(getPosition().y, ((SCNVector3) action.value).y);
            ValueAnimator animZ = ValueAnimator.ofFloat(getPosition().z, ((SCNVector3) action.value).z);

            animX.setDuration(action.duration);
            animY.setDuration(action.duration);
            animZ.setDuration(action.duration);

            if (action.repeatCount != 0) {
                animX.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animY.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animZ.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    animX.setRepeatMode(ValueAnimator.RESTART);
                    animY.setRepeatMode(ValueAnimator.RESTART);
                    animZ.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    animX.setRepeatMode(ValueAnimator.REVERSE);
                    animY.setRepeatMode(ValueAnimator.REVERSE);
                    animZ.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(value, getPosition().y, getPosition().z));
                }
            });
            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, value, getPosition().z));
                }
            });
            animZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, getPosition().y, value));
                }
            });
            // animY and animZ have no end listener here, so the sequence advances on animX's end
            // alone and does not wait on them.
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setActionIndexOf(SCNNode.this, isActionStoppedOf(SCNNode.this)
                            ? getActionIndexOf(SCNNode.this) - 1 : getActionIndexOf(SCNNode.this) + 1);
                    runNextActionOf(SCNNode.this, onComplete);
                }
            });
            animX.start();
            animY.start();
            animZ.start();
        } else if (action.type == SCNAction.ACTIONTYPE.MOVEBY) {
            ValueAnimator animX = ValueAnimator.ofFloat(getPosition().x, getPosition().x + ((SCNVector3) action.value).x);
            ValueAnimator animY = ValueAnimator.ofFloat(getPosition().y, getPosition().y + ((SCNVector3) action.value).y);
            ValueAnimator animZ = ValueAnimator.ofFloat(getPosition().z, getPosition().z + ((SCNVector3) action.value).z);

            animX.setDuration(action.duration);
            animY.setDuration(action.duration);
            animZ.setDuration(action.duration);

            if (action.repeatCount != 0) {
                animX.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animY.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animZ.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    animX.setRepeatMode(ValueAnimator.RESTART);
                    animY.setRepeatMode(ValueAnimator.RESTART);
                    animZ.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    animX.setRepeatMode(ValueAnimator.REVERSE);
                    animY.setRepeatMode(ValueAnimator.REVERSE);
                    animZ.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(value, getPosition().y, getPosition().z));
                }
            });
            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, value, getPosition().z));
                }
            });
            animZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setPosition(new SCNVector3(getPosition().x, getPosition().y, value));
                }
            });
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setActionIndexOf(SCNNode.this, isActionStoppedOf(SCNNode.this)
                            ? getActionIndexOf(SCNNode.this) - 1 : getActionIndexOf(SCNNode.this) + 1);
                    runNextActionOf(SCNNode.this, onComplete);
                }
            });
            animX.start();
            animY.start();
            animZ.start();
        } else if (action.type == SCNAction.ACTIONTYPE.ROTATE) {
            ValueAnimator animX = ValueAnimator.ofFloat(0, ((SCNVector3) action.value).x);
            ValueAnimator animY = ValueAnimator.ofFloat(0, ((SCNVector3) action.value).y);
            ValueAnimator animZ = ValueAnimator.ofFloat(0, ((SCNVector3) action.value).z);

            animX.setDuration(action.duration);
            animY.setDuration(action.duration);
            animZ.setDuration(action.duration);

            if (action.repeatCount != 0) {
                animX.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animY.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);
                animZ.setRepeatCount(action.repeatCount == -1 ? -1 : action.repeatCount);

                if (action.repeatMode == SCNAction.REPEATMODE.RESTART) {
                    animX.setRepeatMode(ValueAnimator.RESTART);
                    animY.setRepeatMode(ValueAnimator.RESTART);
                    animZ.setRepeatMode(ValueAnimator.RESTART);
                } else if (action.repeatMode == SCNAction.REPEATMODE.REVERSE) {
                    animX.setRepeatMode(ValueAnimator.REVERSE);
                    animY.setRepeatMode(ValueAnimator.REVERSE);
                    animZ.setRepeatMode(ValueAnimator.REVERSE);
                }
            }

            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value;
                    if (getRotationXOf(SCNNode.this) == 0) {
                        setRotationXOf(SCNNode.this, (float) animation.getAnimatedValue());
                        value = getRotationXOf(SCNNode.this);
                    } else {
                        value = (float) animation.getAnimatedValue() - getRotationXOf(SCNNode.this);
                        setRotationXOf(SCNNode.this, (float) animation.getAnimatedValue());
                    }
                    SCNNode.this.rotate(1, 0, 0, value);
                }
            });

            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value;

                    if (getRotationYOf(SCNNode.this) == 0) {
                        setRotationYOf(SCNNode.this, (float) animation.getAnimatedValue());
                        value = getRotationYOf(SCNNode.this);
                    } else {
                        value = (float) animation.getAnimatedValue() - getRotationYOf(SCNNode.this);
                        setRotationYOf(SCNNode.this, (float) animation.getAnimatedValue());
                    }
                    SCNNode.this.rotate(0, 1, 0, value);
                }
            });
            animZ.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value;
                    if (getRotationZOf(SCNNode.this) == 0) {
                        setRotationZOf(SCNNode.this, (float) animation.getAnimatedValue());
                        value = getRotationZOf(SCNNode.this);
                    } else {
                        value = (float) animation.getAnimatedValue() - getRotationZOf(SCNNode.this);
                        setRotationZOf(SCNNode.this, (float) animation.getAnimatedValue());
                    }
                    SCNNode.this.rotate(0, 0, 1, value);
                }
            });
            // rotationX is reset before stepping on; the Y and Z resets run from their own
            // listeners below.
            animX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationXOf(SCNNode.this, 0);
                    setActionIndexOf(SCNNode.this, isActionStoppedOf(SCNNode.this)
                            ? getActionIndexOf(SCNNode.this) - 1 : getActionIndexOf(SCNNode.this) + 1);
                    runNextActionOf(SCNNode.this, onComplete);
                }
            });
            animY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationYOf(SCNNode.this, 0);
                }
            });
            animZ.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationZOf(SCNNode.this, 0);
                }
            });


            animX.start();
            animY.start();
            animZ.start();
        } else if (action.type == SCNAction.ACTIONTYPE.OPACITY) {
            // OPACITY takes no repeat count here, so an INFINITE repeatCount on the action cannot
            // keep the sequence from advancing.
            ValueAnimator anim = ValueAnimator.ofFloat(opacity, (float) action.value);
            anim.setDuration(action.duration);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setOpacityOf(SCNNode.this, value);
                }
            });

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setActionIndexOf(SCNNode.this, isActionStoppedOf(SCNNode.this)
                            ? getActionIndexOf(SCNNode.this) - 1 : getActionIndexOf(SCNNode.this) + 1);
                    runNextActionOf(SCNNode.this, onComplete);
                }
            });

            anim.start();
        }
    }

    /**
     * Passes one uniform factor for all three axes to localMatrix.scale and refreshes worldMatrix;
     * the SCALE animations call it with the per-frame ratio rather than an absolute size.
     */
    public void applyScale(float scale) {
        localMatrix.scale(new SCNVector3(scale, scale, scale));
        updateWorldMatrix();
    }

    /**
     * Takes effect on the next hitTest, which copies it into the geometry.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置是否隐藏
     */
    public void setHidden(boolean hidden) {
        // Hides only this node's own geometry in render and hitTest; its children are still drawn
        // and tested.
        this.hidden = hidden;
    }

    /**
     * 设置不透明度
     */
    public void setOpacity(float _opacity) {
        // Clamps to 0..1: 1.3 becomes 1 and -0.2 becomes 0. A NaN argument fails both tests and is
        // stored as is.
        if (_opacity >= 1) {
            _opacity = 1;
        } else if (_opacity <= 0) {
            _opacity = 0;
        }
        opacity = _opacity;
    }

    /**
     * 设置父节点
     */
    public void setParent(SCNNode parent) {
        // Only assigns the field and recomputes this node's world matrix from the parent's cached
        // one; it does not add this node to parent.children, which addChild does.
        this.parent = parent;
        updateWorldMatrix();
    }

    /**
     * Cached product of the parent's worldMatrix and localMatrix, refreshed only by
     * updateWorldMatrix; for a node without a parent it is the localMatrix reference itself.
     */
    public SCNMatrix4 worldMatrix;

    /**
     * 获取 WorldMatrix 世界矩阵（矩阵链的乘积，每一个 node 都带着父节点的影响）
     * 作为 shader 中的 Model 矩阵，参与渲染。
     */
    public SCNMatrix4 getWorldMatrix() {
        updateWorldMatrix();  // 每次获取矩阵刷新
        // The refresh uses the parent's cached worldMatrix, so a parent changed since its own last
        // refresh still gives an outdated result here.
        return worldMatrix;
    }


    /**
     * 设置此节点在父节点当中的平移position (x,y,z)无旋转无缩放
     * 原点在父节点中的决定位置
     * 调整translation, 其他(rotation, scale)不变。
     */
    public void setPosition(SCNVector3 translation) {
        // 将位置写入Localmatrix
        localMatrix = SCNStructUtil.setTranslation(localMatrix, translation);
        // Every frame of the MOVETO and MOVEBY animations passes through here and refreshes
        // worldMatrix.
        updateWorldMatrix();
    }

    public void setProjection(SCNCamera.PROJECTMODE mode, float angle) {
        // camera must exist, through createCamera or direct assignment, before this is called.
        camera.setProjection(mode, angle);
    }

    /**
     * 将原点进行平移旋转构建此节点的 model 矩阵
     */
    public void setLocalMatrix(SCNMatrix4 localMatrix) {
        // A new SCNMatrix4 is built from the argument's array rather than keeping the argument's
        // reference.
        this.localMatrix = new SCNMatrix4(localMatrix.toArray());
        updateWorldMatrix();
    }

    public void createCamera() {
        // The camera starts with an identity transform, so getViewMatrix then reduces to the
        // inverse of this node's world matrix.
        camera = new SCNCamera(new SCNMatrix4().setIdentity());
    }

    /**
     * 更新 worldMatrix
     */
    public final void updateWorldMatrix() {
        // Only this node is refreshed: children keep their cached world matrices until their own
        // updateWorldMatrix runs, and parent.worldMatrix is used as it is, not recomputed. render
        // refreshes a node through getWorldMatrix only when it draws geometry.
        if (parent != null) {
            // world = parentWorld × local, so a child at local x 1 under a parent at world x 5
            // lands at world x 6 when neither is rotated or scaled.
            worldMatrix = SCNMatrix4.multiply(parent.worldMatrix, localMatrix);
        } else {
            // Shares the reference rather than building a new matrix, so anything that changes
            // localMatrix in place also changes worldMatrix.
            worldMatrix = localMatrix;
        }
    }

    /**
     * 通过欧拉角调整旋转，注意保留 平移 变换。
     *
     * @param angleX 绕 X 轴旋转的角（角度）
     * @param angleY 绕 Y 轴旋转的角（角度）
     * @param angleZ 绕 Z 轴旋转的角（角度）
     */
    public void rotateEuler(float angleX, float angleY, float angleZ) {

        // The translation is saved first because the left-side multiplications below also rotate
        // it; writing it back at the end makes the node turn in place.
        SCNVector3 position = SCNStructUtil.getTranslation(localMatrix);

        float[] localArray = this.getLocalMatrix().toArray();
        float[] rotateArray = new float[16];

        if (angleX != 0) {
            android.opengl.Matrix.setIdentityM(rotateArray, 0);
            android.opengl.Matrix.rotateM(rotateArray, 0, angleX, 1.0f, 0.0f, 0.0f);
            // Each step multiplies the rotation on the left of localArray, so it acts in the
            // parent's frame. The steps run X, then Y, then Z, giving Rz × Ry × Rx × local; angles
            // are in degrees and a zero angle is skipped.
            android.opengl.Matrix.multiplyMM(localArray, 0, rotateArray, 0, localArray, 0);
        }

        if (angleY != 0) {
            android.opengl.Matrix.setIdentityM(rotateArray, 0);
            android.opengl.Matrix.rotateM(rotateArray, 0, angleY, 0.0f, 1.0f, 0.0f);
            android.opengl.Matrix.multiplyMM(localArray, 0, rotateArray, 0, localArray, 0);
        }

        if (angleZ != 0) {
            android.opengl.Matrix.setIdentityM(rotateArray, 0);
            android.opengl.Matrix.rotateM(rotateArray, 0, angleZ, 0.0f, 0.0f, 1.0f);
            android.opengl.Matrix.multiplyMM(localArray, 0, rotateArray, 0, localArray, 0);
        }

        // The rotated array becomes a new matrix, and setTranslation puts back the saved position.
        localMatrix = SCNStructUtil.setTranslation(new SCNMatrix4(localArray), position);
        updateWorldMatrix();
    }

    /**********************************************************
     *                         公共方法                        *
     **********************************************************/
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        String description = "SCNNode " + name;
    }

    /**
     * 添加子节点
     */
    public void addChild(SCNNode child) {
        // Recreates the list if the field was set to null, so children can still be added.
        if (children == null) {
            children = new CopyOnWriteArrayList<>();
        }
        // The child is not detached from an earlier parent and duplicates are not checked; call
        // removeFromParent first when moving a node, or it stays listed under both parents.
        children.add(child);
        // setParent refreshes only the child's own world matrix; its descendants keep their cached
        // ones until refreshed.
        child.setParent(this);
    }

    /**
     * 渲染
     *
     * @param viewMatrix 相机矩阵【应该传内置相机放到渲染树中】
     */
    public void render(GL10 gl, SCNMatrix4 viewMatrix, SCNMatrix4 projectionMatrix,
                       SCNLightInfomationCenter lightInfoCenter) {
        // A hidden node or one without geometry draws nothing itself but still renders its
        // children.
        if (geometry != null && !hidden) {
            geometry.alpha = opacity;
            // getWorldMatrix refreshes a drawn node's world matrix each frame from its parent's
            // cached one, before the children are drawn.
            geometry.draw(getWorldMatrix(), projectionMatrix, viewMatrix, lightInfoCenter);
        }

        if (children != null) {
            // Children are drawn after their parent, in list order, with the same view, projection
            // and light data.
            for (SCNNode childNode : children) {
                childNode.render(gl, viewMatrix, projectionMatrix, lightInfoCenter);
            }
        }
    }

    /**
     * 获取摄像机
     */
    @Nullable
    public SCNCamera getCamera() {
        return camera;
    }

    public SCNMatrix4 getViewMatrix() {
        // Returns null when this node has no camera; otherwise the view matrix is the inverse of
        // this node's refreshed world matrix combined with camera.transform.
        if (camera == null) return null;
        float[] modelMatrix = getWorldMatrix().toArray();
        android.opengl.Matrix.invertM(modelMatrix, 0, modelMatrix, 0);
        // The order is inverse(world) × camera.transform; with the identity transform from
        // createCamera it is just the inverse, so a camera node at world z 5 gives a view that
        // shifts the scene by z -5.
        return SCNMatrix4.multiply(new SCNMatrix4(modelMatrix), camera.transform);
    }

    public List<SCNNode> getChildren() {
        // Returns the live list; adding to it directly bypasses addChild and does not set the
        // child's parent.
        return this.children;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public SCNNode getParent() {
        return this.parent;
    }

    /**
     * 获取 Local 位置（远点在父节点中的位置，不受其他效果影响）
     *
     * @return 平移（translation）
     */
    public SCNVector3 getPosition() {
        // Read from localMatrix, so the result is relative to the parent; the move animations read
        // it on every frame.
        return SCNStructUtil.getTranslation(this.localMatrix);
    }

    /**
     * 获取投影矩阵
     */
    public SCNMatrix4 getProjectionMatrix() {
        if (camera == null) return null;
        // Null without a camera, matching getViewMatrix.
        return camera.getProjectionMatrix();
    }

    /**
     * 获取Local Matrix4变换矩阵
     */
    public SCNMatrix4 getLocalMatrix() {
        // Returns the live reference, so any change to it needs updateWorldMatrix before it
        // reaches worldMatrix.
        return localMatrix;
    }


    /**
     * Static accessors used from the animation listeners; each setter returns the value it stores.
     */
    public static float getScaleOf(SCNNode node) {
        return node.scale;
    }

    public static float setScaleOf(SCNNode node, float scale) {
        return node.scale = scale;
    }

    public static float getRotationXOf(SCNNode node) {
        return node.rotationX;
    }

    public static float setRotationXOf(SCNNode node, float rotationX) {
        return node.rotationX = rotationX;
    }

    public static float getRotationYOf(SCNNode node) {
        return node.rotationY;
    }

    public static float setRotationYOf(SCNNode node, float rotationY) {
        return node.rotationY = rotationY;
    }

    public static float getRotationZOf(SCNNode node) {
        return node.rotationZ;
    }

    public static float setRotationZOf(SCNNode node, float rotationZ) {
        return node.rotationZ = rotationZ;
    }

    /**
     * 直接设置不透明度（不做范围限制）
     */
    public static float setOpacityOf(SCNNode node, float opacity) {
        // Used by the OPACITY animations, so a target outside 0..1 stays stored until setOpacity
        // is called again.
        return node.opacity = opacity;
    }

    /**
     * Read and written by the sequence end listeners to step actionIndex.
     */
    public static int getActionIndexOf(SCNNode node) {
        return node.actionIndex;
    }

    public static int setActionIndexOf(SCNNode node, int actionIndex) {
        return node.actionIndex = actionIndex;
    }

    public static boolean isActionStoppedOf(SCNNode node) {
        return node.actionStopped;
    }

    /**
     * Entry point the end listeners use to continue a sequence with the same callback.
     */
    public static void runNextActionOf(SCNNode node, SCNAction.ActionCallback onComplete) {
        node.runNextAction(onComplete);
    }

    /**
     * 获取光源
     */
    public void updateLights(SCNLightInfomationCenter lightInfomationCenter) {
        // Collects light data over this subtree, node first and then children in list order,
        // without checking hidden. Ambient colours accumulate in ambientColor, while each point
        // light overwrites lightInfomationCenter.light, so with several point lights the last one
        // reached is kept.
        if (light != null) {
            if (light.lightType == SCNLight.LightType.ambient) {//环境光
                lightInfomationCenter.ambientColor.add(light.color);
            } else if (light.lightType == SCNLight.LightType.point) { //点光源
                // The position comes from the refreshed world matrix, so the light follows the
                // node's current place in the scene.
                light.position = SCNStructUtil.getTranslation(this.getWorldMatrix());
                lightInfomationCenter.light = this.light;
            }
        }
        if (children != null) {
            for (SCNNode child : children) {
                child.updateLights(lightInfomationCenter);
            }
        }
    }


    /**********************************************************
     *                         初始化                         *
     **********************************************************/
    public SCNNode(SCNGeometry geometry) {
        // The geometry may be null; render and hitTest then skip this node's own drawing and
        // testing.
        this.geometry = geometry;
        localMatrix = new SCNMatrix4().setIdentity(); // 当前变换矩阵（初始化为单位矩阵）
        // With no parent yet, worldMatrix starts as the same identity matrix; addChild later
        // recomputes it against the parent.
        updateWorldMatrix();// 更新每个node的wolrd矩阵为
    }

    /**
     * Builds a node without geometry, for example to group children or carry a camera or light.
     */
    public SCNNode() {
        localMatrix = new SCNMatrix4().setIdentity(); // 当前变换矩阵（初始化为单位矩阵）
        updateWorldMatrix();// 更新每个node的wolrd矩阵为
    }
}
