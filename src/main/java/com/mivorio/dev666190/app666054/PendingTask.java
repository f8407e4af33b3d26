package com.mivorio.dev666190.app666054;

/** An action of the photo screen's that waits to be carried out. The screen holds none yet. */
class PendingTask {
}
