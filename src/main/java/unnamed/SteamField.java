/*
 * Keys into the JSON reply stored by SteamLogin; getField looks each one up by its constant name.
 */
package unnamed;

// Fields for the SteamLogin object
public enum SteamField {
    registered,
    gamename,
    gamepass,
    uuid,
    steamID
}
