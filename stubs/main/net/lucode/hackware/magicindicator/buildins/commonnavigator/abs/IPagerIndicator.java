// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs):
// the optional mark under the selected title. The app's adapter gives none (null), so CommonNavigator
// draws none.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Empty here; MagicIndicator's IPagerIndicator declares page and position callbacks.
 */
public interface IPagerIndicator {
}
