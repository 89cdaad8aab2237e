// Stand-in for AndroidX Lifecycle's minified lifecycle owner.
package androidx.lifecycle

interface E_2
