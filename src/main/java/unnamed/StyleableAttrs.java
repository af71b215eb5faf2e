/*
 * Index constants for two styleable attribute groups. Each int array lists attribute resource ids,
 * and each named constant is that attribute's position in its array; for example,
 * SignInButton_scopeUris is 2.
 */
package unnamed;

public abstract class StyleableAttrs {
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] LoadingImageView = {2130968770, 2130969110, 2130969111};
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {2130968719, 2130968838, 2130969452};
}
