document.body.setAttribute('data-hexlink','ready');
