/*
 * Serves as the root of a renderer tree and is tied to an owner View. When that View is a
 * TextureView, the root can lock its canvas, draw into it and post it back. Each top-level draw
 * starts from a new, empty MatrixStack.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.view.meter.MatrixStack;

/**
 * レンダーツリーのルートに設定するクラスです。
 * ルートが持つSurfaceが変化してもユニークなSurfaceに対する描画を行うことが可能です。
 *
 */
public abstract class RootRenderer extends RedrawTestRenderer {
	
	// ユニークなキャンバス領域を保有するオーナーのView
	private TextureView mTextureView;
	
	/**
	 * コンストラクタ。Rendererと同じサイズのView内でユニークなキャンバス領域を保有します。
	 * @param owner　オーナーのView
	 * @see #doDraw(Canvas)
	 */
	public RootRenderer(View owner) {
		
		if (owner instanceof TextureView) {
			this.mTextureView = (TextureView) owner;
		}
		
		// The owner is kept through setView whatever its type; only TextureView owners also get a
		// canvas to lock.
		setView(owner);
	}
	
	/**
	 * 自身の描画のみを行います。他キャンバスへの描画を行いません。
	 * @param canvas オーナーのView内のユニークなキャンバス
	 * @return 成功時はtrue、失敗時はfalse
	 */
	public boolean doDraw(Canvas canvas) {
		// A new MatrixStack on each call stops transforms from earlier frames from building up.
		return super.doDraw(canvas, new MatrixStack());
	}
	
	/**
	 * 自身の描画のみを行います。他キャンバスへの描画を行いません。
	 * 描画はオーナーのView内のユニークなキャンバスに行われます。
	 * @return 成功時はtrue、失敗時はfalse
	 */
	public boolean doDraw() {
		// Passes a null canvas, so the inherited doDraw has to get the canvas itself.
		return super.doDraw(null, new MatrixStack());
	}
	

	/**
	 * オーナーのViewから、キャンバス領域を取得します。
	 * @return
	 */
	public final Canvas lockCanvas() {
		if (mTextureView != null) {
			// TextureView.lockCanvas returns null while its surface is not available, so callers
			// must check the result.
			return mTextureView.lockCanvas();
		}
		throw new BadLogicException("Owner view is not instance of TextureView.");
	}

	/**
	 * オーナーのViewが持つキャンバスに描画したBitmapをアンロックして描画します。
	 * @param canvas　オーナーのViewから取得されたユニークなキャンバス領域
	 */
	public final void unlockCanvasAndPost(Canvas canvas) {
		if (mTextureView == null) {
			throw new BadLogicException("Owner view is not instance of TextureView.");
		}
		// The canvas must be the one returned by lockCanvas; posting it ends that lock.
		mTextureView.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * 自身が更新されたかを判定します。
	 * @return
	 */
	@Override
	public boolean isInvalidate() {
		return super.isInvalidate();
	}

}
