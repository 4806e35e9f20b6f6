package com.lanvitor.android.rn.lottie;

import com.airbnb.android.react.lottie.LottiePackage;

/**
 * Lottie animations for React Native (LottieAnimationView): the package of lottie-react-native.
 */
public class LottieReactPackage extends LottiePackage {
}
