/*
 * Picks a build type by substring of the package name, checking "debug", then "release", then
 * "server", else TEST.
 */
package ch.blick.shared.enums;

public enum BuildType {
    SERVER, DEBUG, RELEASE, TEST;

    public static BuildType create(String pkgName){
        return pkgName.contains(DEBUG.name().toLowerCase()) ? DEBUG : pkgName.contains(RELEASE.name().toLowerCase()) ? RELEASE :
                pkgName.contains(SERVER.name().toLowerCase()) ? SERVER : TEST;
    }
}
